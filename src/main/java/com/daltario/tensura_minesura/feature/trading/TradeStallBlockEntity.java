/*
 * Holds one trade stall's persistent state in a block entity: its owner, display name, open,
 * frozen and sale-confirmation flags, a coin balance, a list of listings and a sale log. Every
 * setter and addRecord calls setChanged so the world knows the block needs saving. saveAdditional
 * writes each value under a fixed NBT key, and loadAdditional reads the same keys back, filling in
 * defaults for any key that is absent.
 */
package com.daltario.tensura_minesura.feature.trading;

import com.daltario.tensura_minesura.ModContent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The shop lot's stored data: owner, name, open state, coin till, listings, log. */
public class TradeStallBlockEntity extends BlockEntity {

    /**
     * Null until setOwner runs, and while it is null isOwner answers false for every id.
     */
    private UUID owner;
    private String ownerName = "";
    private String shopName = "Trade Stall";
    private boolean open = true;
    private boolean frozen = false;
    private boolean confirmSales = false;
    private long till = 0L;

    private final List<Listing> listings = new ArrayList<>();
    private final List<SaleRecord> history = new ArrayList<>();
    /**
     * Cap for the sale log; addRecord drops records beyond this count.
     */
    private static final int MAX_HISTORY = 100;

    public TradeStallBlockEntity(BlockPos pos, BlockState state) {
        super(ModContent.TRADE_STALL_BE.get(), pos, state);
    }

    public UUID getOwner() { return owner; }
    public void setOwner(UUID owner, String name) {
        this.owner = owner;
        // A null name is stored as an empty string, so ownerName never holds null.
        this.ownerName = name == null ? "" : name;
        setChanged();
    }
    public String getOwnerName() { return ownerName; }

    public String getShopName() { return shopName; }
    public void setShopName(String name) { this.shopName = name; setChanged(); }

    public boolean isOpen() { return open; }
    public void setOpen(boolean open) { this.open = open; setChanged(); }

    public boolean isFrozen() { return frozen; }
    public void setFrozen(boolean frozen) { this.frozen = frozen; setChanged(); }

    public boolean isConfirmSales() { return confirmSales; }
    public void setConfirmSales(boolean v) { this.confirmSales = v; setChanged(); }

    public long getTill() { return till; }
    /**
     * The amount is added as given, so a negative amount lowers the balance.
     */
    public void addTill(long amount) { this.till += amount; setChanged(); }
    public void setTill(long amount) { this.till = amount; setChanged(); }

    public List<Listing> getListings() { return listings; }
    public List<SaleRecord> getHistory() { return history; }

    public boolean isOwner(UUID id) {
        return owner != null && owner.equals(id);
    }

    /** Prepend a record and cap the log. */
    public void addRecord(SaleRecord record) {
        // The newest record goes first; at 100 entries, adding one makes 101, and the loop then
        // drops the last and oldest record, leaving 100.
        history.add(0, record);
        while (history.size() > MAX_HISTORY) history.remove(history.size() - 1);
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        // With no owner the key is left out, and loading reads its absence back as a null owner.
        if (owner != null) tag.putString("Owner", owner.toString());
        tag.putString("OwnerName", ownerName);
        tag.putString("ShopName", shopName);
        tag.putBoolean("Open", open);
        tag.putBoolean("Frozen", frozen);
        tag.putBoolean("Confirm", confirmSales);
        tag.putLong("Till", till);

        ListTag listingTags = new ListTag();
        for (Listing l : listings) listingTags.add(l.save(provider));
        tag.put("Listings", listingTags);

        ListTag historyTags = new ListTag();
        for (SaleRecord r : history) historyTags.add(r.save());
        tag.put("History", historyTags);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        // An Owner string that is not a valid UUID loads as null through parseUuid instead of
        // throwing.
        this.owner = tag.contains("Owner") ? parseUuid(tag.getString("Owner")) : null;
        this.ownerName = tag.getString("OwnerName");
        // Missing ShopName and Open keys fall back to the same values as the field initializers,
        // so a tag without them loads as an open stall named Trade Stall.
        this.shopName = tag.contains("ShopName") ? tag.getString("ShopName") : "Trade Stall";
        this.open = !tag.contains("Open") || tag.getBoolean("Open");
        this.frozen = tag.getBoolean("Frozen");
        this.confirmSales = tag.getBoolean("Confirm");
        this.till = tag.getLong("Till");

        // Clearing first makes a reload replace the in-memory lists rather than add to them.
        listings.clear();
        ListTag listingTags = tag.getList("Listings", Tag.TAG_COMPOUND);
        for (int i = 0; i < listingTags.size(); i++) {
            // Entries keep their saved order, so listing indexes match those from before saving.
            listings.add(Listing.load(listingTags.getCompound(i), provider));
        }

        history.clear();
        ListTag historyTags = tag.getList("History", Tag.TAG_COMPOUND);
        for (int i = 0; i < historyTags.size(); i++) {
            history.add(SaleRecord.load(historyTags.getCompound(i)));
        }
    }

    private static UUID parseUuid(String s) {
        try { return UUID.fromString(s); } catch (IllegalArgumentException e) { return null; }
    }
}
