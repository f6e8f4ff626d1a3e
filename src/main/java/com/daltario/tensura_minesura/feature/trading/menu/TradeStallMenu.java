package com.daltario.tensura_minesura.feature.trading.menu;

import com.daltario.tensura_minesura.ModContent;
import com.daltario.tensura_minesura.feature.trading.CoinPurse;
import com.daltario.tensura_minesura.feature.trading.Listing;
import com.daltario.tensura_minesura.feature.trading.PendingDelivery;
import com.daltario.tensura_minesura.feature.trading.TradeStallBlockEntity;
import com.daltario.tensura_minesura.feature.trading.TradeStallHandler;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * The stall's seller view: nine merchandise spots in a 3x3 grid with a page
 * control. Plain slots, so shift-click and drag work as usual.
 *
 * The 3x3 grid shows one page (nine listings) at a time. Since the nine slots
 * cannot hold a stall's full listing set, the menu keeps its own backing array
 * for the current page: slot moves are reconciled into the stall before a page
 * turn or close.
 */
public class TradeStallMenu extends AbstractContainerMenu {
    public static final int SPOTS = 9;

    /** Server actions carried in the menu-button id. */
    public static final int SET_PRICE = 0;     // arg = signed delta in coins, minimum 1
    public static final int CHANGE_PAGE = 1;   // arg = delta in pages
    public static final int TOGGLE_OPEN = 2;   // open/close for business, unless frozen
    public static final int WITHDRAW = 3;      // collect the till into the purse
    public static final int OPEN_HISTORY = 4;  // seller's sales screen
    public static final int TOGGLE_CONFIRM = 5; // sales wait for the owner's /tradeconfirm

    // ContainerData layout: prices[0..8] (int coins, saturating), then:
    private static final int D_PAGE = 9;
    private static final int D_PAGES = 10;
    private static final int D_FLAGS = 11;     // bit0 open, bit1 frozen, bit2 confirm sales
    private static final int D_TILL = 12;      // unsigned till, saturating int
    private static final int DATA_SIZE = 13;

    /** Window size of the screen. */
    public static final int IMAGE_W = 238;
    public static final int IMAGE_H = 300;

    /** Centers of a spot item and its + / - buttons. Shared with the screen so
     *  the design lives in one place. */
    public static final int[] SPOT_X = {51, 111, 171};
    public static final int[] SPOT_Y = {34, 84, 134};
    public static final int SPOT_PRICE_BTN_DY = 22;

    /** Y of the bottom-bar controls. */
    public static final int BOTTOM_BAR_Y = 180;

    /** Player inventory origin, laid out for the 238-wide window. */
    public static final int INV_X = 17;
    public static final int INV_Y = 216;
    public static final int HOTBAR_Y = 274;

    private final Player player;
    private final ContainerLevelAccess access;
    /** Position of the stall this menu is anchored to. */
    public final BlockPos pos;
    private TradeStallBlockEntity be;
    private final SimpleContainer spots = new SimpleContainer(SPOTS);
    private final Listing[] backing = new Listing[SPOTS];
    private final long[] prices = new long[SPOTS];
    private final int[] shown = new int[SPOTS];
    private final SimpleContainerData data = new SimpleContainerData(DATA_SIZE);
    private int page = 0;
    /** True while loadWindow refills the grid, so the slot listener does not
     *  reconcile those writes back into the stall. */
    private boolean suppress = false;

    public TradeStallMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        this(id, inv, null, buf.readBlockPos());
    }

    public TradeStallMenu(int id, Inventory inv, TradeStallBlockEntity be, BlockPos pos) {
        super(ModContent.TRADE_STALL_MENU.get(), id);
        this.player = inv.player;
        this.pos = pos;
        this.be = be;
        this.access = be == null || be.getLevel() == null
            ? ContainerLevelAccess.NULL
            : ContainerLevelAccess.create(be.getLevel(), pos);

        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                addSlot(new TradeStallSpotSlot(spots, r * 3 + c, SPOT_X[c], SPOT_Y[r]));
            }
        }
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) {
                addSlot(new Slot(inv, 9 + c + r * 9, INV_X + c * 18, INV_Y + r * 18));
            }
        }
        for (int c = 0; c < 9; c++) {
            addSlot(new Slot(inv, c, INV_X + c * 18, HOTBAR_Y));
        }

        addDataSlots(data);
        if (be != null) {
            spots.addListener(container -> {
                if (suppress) {
                    return;
                }
                reconcileWindow();
                updateData();
                broadcastChanges();
            });
            loadWindow(0);
            updateData();
        }
    }

    /** Local price for display. */
    public long priceOf(int spot) {
        return spot >= 0 && spot < SPOTS ? data.get(spot) : 0;
    }

    public int getPage() {
        return data.get(D_PAGE);
    }

    public int getPages() {
        return Math.max(1, data.get(D_PAGES));
    }

    public boolean isShopOpen() {
        return (data.get(D_FLAGS) & 1) != 0;
    }

    public boolean isFrozen() {
        return (data.get(D_FLAGS) & 2) != 0;
    }

    public boolean isConfirmSales() {
        return (data.get(D_FLAGS) & 4) != 0;
    }

    public long getTill() {
        return data.get(D_TILL) & 0xFFFFFFFFL;
    }

    private int totalPages() {
        if (this.be == null) {
            return 1;
        }
        return this.be.getListings().size() / SPOTS + 1;
    }

    /** Fill the grid from the backing store. The item count carries the
     *  remaining stock, capped at 999. */
    private void loadWindow(int pageIndex) {
        if (this.be == null) {
            return;
        }
        this.suppress = true;
        List<Listing> listings = this.be.getListings();
        for (int i = 0; i < SPOTS; i++) {
            int gi = pageIndex * SPOTS + i;
            if (gi < listings.size()) {
                Listing listing = listings.get(gi);
                ItemStack stack = listing.item.copy();
                stack.setCount(Math.min(listing.stock, 999));
                this.spots.setItem(i, stack);
                this.shown[i] = this.spots.getItem(i).getCount();
                this.prices[i] = listing.price;
                this.backing[i] = listing;
            } else {
                this.spots.setItem(i, ItemStack.EMPTY);
                this.prices[i] = 0;
                this.backing[i] = null;
            }
        }
        this.suppress = false;
    }

    /** Fold the current slot contents back into the stall, updating stock on
     *  unchanged listings and dropping emptied spots. */
    private void reconcileWindow() {
        if (this.be == null) {
            return;
        }
        List<Listing> listings = this.be.getListings();
        // Drop/replace pass first: a listing whose item left its slot must be
        // gone from the list before a new item claims a slot.
        for (int i = 0; i < SPOTS; i++) {
            Listing old = this.backing[i];
            if (old == null) {
                continue;
            }
            ItemStack stack = this.spots.getItem(i);
            // The price always comes from the spot's price, at least 1.
            long price = this.prices[i] > 0 ? this.prices[i] : 1L;
            if (stack.isEmpty()) {
                returnUnshown(old, i);
                listings.remove(old);
                this.backing[i] = null;
            } else if (!ItemStack.isSameItemSameComponents(old.item, stack)) {
                returnUnshown(old, i);
                int idx = listings.indexOf(old);
                ItemStack tmpl = stack.copy();
                tmpl.setCount(1);
                Listing fresh = new Listing(tmpl, price, stack.getCount(), 0);
                if (idx >= 0) {
                    listings.set(idx, fresh);
                } else {
                    listings.add(fresh);
                }
                this.backing[i] = fresh;
                this.shown[i] = stack.getCount();
            } else {
                old.price = price;
                // The change in the slot's count is applied to the listing stock.
                old.stock += stack.getCount() - this.shown[i];
                this.shown[i] = stack.getCount();
            }
        }
        // Add pass: new items in spots that have no listing behind them.
        for (int i = 0; i < SPOTS; i++) {
            if (this.backing[i] != null) {
                continue;
            }
            ItemStack stack = this.spots.getItem(i);
            if (stack.isEmpty()) {
                continue;
            }
            long price = this.prices[i] > 0 ? this.prices[i] : 1L;
            this.prices[i] = price;
            ItemStack tmpl = stack.copy();
            tmpl.setCount(1);
            Listing listing = new Listing(tmpl, price, stack.getCount(), 0);
            listings.add(listing);
            this.backing[i] = listing;
            this.shown[i] = stack.getCount();
        }
        this.be.setChanged();
    }

    /** A listing leaving its spot gives the merchant back the stock the spot could not show. */
    private void returnUnshown(Listing old, int i) {
        if (old.stock > this.shown[i] && this.player instanceof ServerPlayer serverPlayer) {
            PendingDelivery.give(serverPlayer, old.item.copyWithCount(old.stock - this.shown[i]));
        }
    }

    /** Re-reads the stall after a sale, theft or clearing changed the stock behind this window. */
    public void refresh() {
        this.page = Math.min(this.page, totalPages() - 1);
        loadWindow(this.page);
        updateData();
        broadcastChanges();
    }

    private void updateData() {
        for (int i = 0; i < SPOTS; i++) {
            data.set(i, (int) Math.min(this.prices[i], Integer.MAX_VALUE));
        }
        data.set(D_PAGE, this.page);
        data.set(D_PAGES, totalPages());
        data.set(D_FLAGS, this.be == null ? 0
            : (this.be.isOpen() ? 1 : 0) | (this.be.isFrozen() ? 2 : 0) | (this.be.isConfirmSales() ? 4 : 0));
        data.set(D_TILL, this.be == null ? 0 : (int) Math.min(this.be.getTill(), Integer.MAX_VALUE));
    }

    public void handleAction(int action, int spot, long arg) {
        if (this.be == null) {
            return;
        }
        switch (action) {
            case SET_PRICE -> {
                if (spot < 0 || spot >= SPOTS || this.spots.getItem(spot).isEmpty()) {
                    return;
                }
                this.prices[spot] = Math.max(1L, this.prices[spot] + arg);
                reconcileWindow();
                updateData();
            }
            case CHANGE_PAGE -> {
                // Save in-grid edits to the stall before loadWindow replaces
                // the grid contents.
                reconcileWindow();
                int pages = totalPages();
                this.page = Math.max(0, Math.min(this.page + (int) arg, pages - 1));
                loadWindow(this.page);
                updateData();
                broadcastChanges();
            }
            case TOGGLE_OPEN -> {
                if (!this.be.isFrozen()) {
                    this.be.setOpen(!this.be.isOpen());
                    updateData();
                }
            }
            case TOGGLE_CONFIRM -> {
                this.be.setConfirmSales(!this.be.isConfirmSales());
                updateData();
            }
            case WITHDRAW -> withdraw();
            case OPEN_HISTORY -> {
                if (this.player instanceof ServerPlayer serverPlayer) {
                    TradeStallHandler.sendMerchantHistory(serverPlayer, this.be);
                }
            }
            default -> {
            }
        }
    }

    private void withdraw() {
        long amount = this.be.getTill();
        if (amount <= 0 || !(this.player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        CoinPurse.give(serverPlayer, amount);
        this.be.setTill(0);
        updateData();
    }

    @Override
    public void removed(Player player) {
        if (this.be != null) {
            reconcileWindow();
        }
        super.removed(player);
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(this.access, player, (Block) ModContent.TRADE_STALL.get());
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (slot == null || !slot.hasItem()) {
            return result;
        }
        ItemStack stack = slot.getItem();
        result = stack.copy();
        if (index < SPOTS) {
            if (!this.moveItemStackTo(stack, SPOTS, this.slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else {
            if (!this.moveItemStackTo(stack, 0, SPOTS, false)) {
                return ItemStack.EMPTY;
            }
        }
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return result;
    }
}
