/*
 * One item offered for sale, with its price, remaining stock, per-player cap and per-player
 * purchase counts, and it converts to and from NBT. save leaves out the item when it is empty and
 * writes buyer ids as strings. load falls back to defaults for missing keys and skips buyer
 * entries whose id does not parse as a UUID.
 */
package com.daltario.tensura_minesura.feature.trading;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class Listing {
    /**
     * Starts empty, so a listing with no item is saved without an Item key.
     */
    public ItemStack item = ItemStack.EMPTY;
    public long price = 0;
    /** Units left for sale. */
    public int stock = 0;
    /** Max a single player may buy. */
    public int perPlayerLimit = 0;
    /** Purchase counts per player. */
    public final Map<UUID, Integer> boughtBy = new HashMap<>();

    public Listing() {}
    public Listing(ItemStack item, long price, int stock, int perPlayerLimit) {
        this.item = item; this.price = price; this.stock = stock; this.perPlayerLimit = perPlayerLimit;
    }

    public CompoundTag save(HolderLookup.Provider provider) {
        CompoundTag t = new CompoundTag();
        if (!item.isEmpty()) t.put("Item", item.save(provider));
        t.putLong("Price", price);
        t.putInt("Stock", stock);
        t.putInt("Limit", perPlayerLimit);
        ListTag bought = new ListTag();
        boughtBy.forEach((id, n) -> {
            CompoundTag b = new CompoundTag();
            b.putString("Id", id.toString()); b.putInt("N", n); bought.add(b);
        });
        t.put("BoughtBy", bought);
        return t;
    }

    public static Listing load(CompoundTag t, HolderLookup.Provider provider) {
        Listing l = new Listing();
        // A missing Item key gives an empty stack without any parsing.
        l.item = t.contains("Item") ? ItemStack.parseOptional(provider, t.getCompound("Item")) : ItemStack.EMPTY;
        l.price = t.getLong("Price");
        l.stock = t.getInt("Stock");
        l.perPlayerLimit = t.getInt("Limit");
        ListTag bought = t.getList("BoughtBy", 10);
        for (int i = 0; i < bought.size(); i++) {
            CompoundTag b = bought.getCompound(i);
            // A malformed id drops only that buyer's entry; the rest of the listing still loads.
            try { l.boughtBy.put(UUID.fromString(b.getString("Id")), b.getInt("N")); }
            catch (IllegalArgumentException ignored) {}
        }
        return l;
    }
}
