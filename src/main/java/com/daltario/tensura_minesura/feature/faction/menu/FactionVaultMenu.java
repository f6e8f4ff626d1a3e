/*
 * Builds the vault menu from 54 proxy slots over the active tab, then 27 main-inventory slots and
 * 9 hotbar slots. Three ints (unlocked tabs, active tab, stack cap) are synced through a
 * ContainerData. The server constructor reads the tab count and cap from the faction's level. The
 * client constructor passes no faction, builds its proxy over a fresh Faction and gets the real
 * values through the data slots. clickMenuButton switches tabs within the unlocked range.
 * quickMoveStack moves stacks between the vault range and the player range.
 */
package com.daltario.tensura_minesura.feature.faction.menu;

import com.daltario.tensura_minesura.ModContent;
import com.daltario.tensura_minesura.feature.faction.Faction;
import com.daltario.tensura_minesura.feature.faction.FactionLevels;
import com.daltario.tensura_minesura.feature.faction.FactionRegistry;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The faction vault: one 54-slot grid over the active tab (a {@link VaultTabProxyContainer}), plus the
 * player's inventory. The unlocked tab count, the active tab and the stack cap travel in data slots,
 * since the client's copy has no Faction. Tab buttons arrive as {@link #clickMenuButton}.
 */
public class FactionVaultMenu extends AbstractContainerMenu {

    /**
     * Slot indices are 0..53 for the vault, 54..80 for the main inventory and 81..89 for the
     * hotbar. quickMoveStack depends on this order.
     */
    private static final int VAULT_SLOTS = 54;
    /**
     * Screen pixel offsets: each slot steps 18 pixels, so a row of nine slots spans 162 pixels.
     */
    private static final int VAULT_X = 10, VAULT_Y = 65;
    private static final int INV_X = 10, INV_Y = 199, HOTBAR_Y = 257;

    /** Null on the client. */
    private final Faction faction;
    /**
     * The proxy's active field picks which tab the 54 slots show. Data slot 1 reads and writes
     * that field directly.
     */
    private final VaultTabProxyContainer vault;
    /**
     * These defaults hold on the client until the first data-slot sync, and on a server menu until
     * the faction values are applied.
     */
    private int unlockedTabs = 1;
    private int maxStack = 64;

    private final ContainerData data = new ContainerData() {
        @Override public int get(int i) {
            // Index 0 is the unlocked tab count and index 1 the active tab. With getCount at 3,
            // only index 2 reaches the final branch, the stack cap.
            return i == 0 ? unlockedTabs : i == 1 ? vault.active : maxStack;
        }
        @Override public void set(int i, int v) {
            if (i == 0) unlockedTabs = v;
            else if (i == 1) vault.active = v;
            else maxStack = v;
        }
        @Override public int getCount() { return 3; }
    };

    /** Client side (the menu type's factory). */
    public FactionVaultMenu(int containerId, Inventory inv) {
        this(containerId, inv, null);
    }

    public FactionVaultMenu(int containerId, Inventory inv, Faction faction) {
        super(ModContent.FACTION_VAULT_MENU.get(), containerId);
        this.faction = faction;
        // On the client a new Faction supplies a vaultTabs list for the proxy to wrap. The slot
        // contents themselves arrive through normal slot sync.
        this.vault = new VaultTabProxyContainer((faction != null ? faction : new Faction()).vaultTabs);
        if (faction != null) {
            unlockedTabs = FactionLevels.vaultTabsUnlocked(faction.level);
            maxStack = FactionLevels.vaultMaxStack(faction.level);
        }

        // Vault slots are laid out row by row: slot col + row * 9, so row 2, column 3 is slot 21.
        // Each slot reads the cap through the maxStack supplier, so a synced cap applies to it
        // right away.
        for (int row = 0; row < 6; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new VaultSlot(vault, col + row * 9, VAULT_X + col * 18, VAULT_Y + row * 18, () -> maxStack));

        // Inventory indices 9..35 are the main inventory rows; indices 0..8, added next, are the
        // hotbar.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(inv, col + row * 9 + 9, INV_X + col * 18, INV_Y + row * 18));

        for (int col = 0; col < 9; col++)
            addSlot(new Slot(inv, col, INV_X + col * 18, HOTBAR_Y));

        // The three data slots are sent to the client by broadcastChanges along with the slot
        // contents.
        addDataSlots(data);
    }

    public int getUnlockedTabs() { return unlockedTabs; }

    public int getActiveTab() { return vault.active; }

    /** Switches to tab {@code id} if it is unlocked. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Locked tabs are refused: with 2 tabs unlocked, ids 0 and 1 pass and id 2 returns false.
        if (id < 0 || id >= unlockedTabs) return false;
        vault.active = id;
        // broadcastChanges sends both the new active index and the contents of the newly shown
        // tab.
        broadcastChanges();
        return true;
    }

    @Override
    public boolean stillValid(Player player) {
        // A client menu always stays valid. A server menu stays open only while faction.has(uuid,
        // 2048) holds for the player.
        return faction == null || faction.has(player.getUUID(), 2048);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // The registry is marked dirty once, when the menu closes, rather than on every slot
        // change.
        if (faction != null && player instanceof ServerPlayer sp) FactionRegistry.get(sp.server).setDirty();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack remaining = stack.copy();
        // Stacks from the vault go to the player's slots, filled from the last slot backwards.
        // Stacks from the player go into the vault, filled from the first slot.
        if (index < VAULT_SLOTS) {
            if (!moveItemStackTo(stack, VAULT_SLOTS, slots.size(), true)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, 0, VAULT_SLOTS, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        // An unchanged count means nothing moved. Returning EMPTY then stops the caller's
        // shift-click loop.
        if (stack.getCount() == remaining.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return remaining;
    }
}
