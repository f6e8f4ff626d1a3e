/*
 * A container menu with one magic-crystal slot, one forge-item slot and the player's 36 inventory
 * slots. Crystals placed in slot 0 are consumed on the server and their value is added to an
 * integer kept in the player's persistent data under "DivinForgeMag", capped at MAX_MAG. That
 * total is mirrored into storedMag and sent to the client through two data slots. When the menu
 * closes, whatever still sits in either special slot goes back to the player's inventory.
 */
package com.daltario.tensura_minesura.ability.skill.unique.divinforge;

import com.daltario.tensura_minesura.ModContent;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class DivinForgeMenu extends AbstractContainerMenu {

    public static final int MAX_MAG        = 100_000;  // 100k

    public static final int CRYSTAL_SLOT_X = 18;
    public static final int CRYSTAL_SLOT_Y = 50;

    /**
     * The forge slot sits 140 pixels to the right of x = 70.
     */
    public static final int FORGE_SLOT_X   = 70 + 140;   // = 210
    public static final int FORGE_SLOT_Y   = 50;

    public static final int INV_X          = 69;
    public static final int INV_Y          = 148;
    public static final int HOTBAR_Y       = 206;  // 148 + 58

    private final SimpleContainer crystalContainer = new SimpleContainer(1);
    private final SimpleContainer forgeItemSlot    = new SimpleContainer(1);
    /**
     * On the client this stays 0 until the data slots sync; on the server it is loaded from
     * persistent data in the constructor.
     */
    private int    storedMag = 0;   // 0-100000
    /**
     * Re-entrancy guard, because processCrystals writes to crystalContainer, and that write fires
     * the listener again.
     */
    private boolean processing = false;

    // Stored magicules are synced as two 15-bit halves
    private final ContainerData data = new ContainerData() {
        @Override public int get(int i) {
            // Splits the total so each half stays within 0..32767. For example, 100,000 becomes
            // low = 1,696 and high = 3, since 3 × 32,768 + 1,696 = 100,000; 30 bits are enough to
            // hold MAX_MAG.
            return i == 0 ? (storedMag & 0x7FFF)
                 : i == 1 ? ((storedMag >> 15) & 0x7FFF)
                 : 0;
        }
        @Override public void set(int i, int v) {
            // Each half replaces only its own 15 bits, so the two halves can arrive in either
            // order.
            if (i == 0) storedMag = (storedMag & ~0x7FFF) | (v & 0x7FFF);
            if (i == 1) storedMag = (storedMag & 0x7FFF) | ((v & 0x7FFF) << 15);
        }
        @Override public int getCount() { return 2; }
    };

    public DivinForgeMenu(int id, Inventory inv) {
        super(ModContent.DIVINE_FORGE_MENU.get(), id);

        if (inv.player instanceof ServerPlayer sp)
            storedMag = sp.getPersistentData().getInt("DivinForgeMag");

        // Slot 0: magic crystals, converted into stored magicules.
        // Anything else is rejected.
        addSlot(new Slot(crystalContainer, 0, CRYSTAL_SLOT_X, CRYSTAL_SLOT_Y) {
            @Override public boolean mayPlace(ItemStack s) { return getCrystalValue(s.getItem()) > 0; }
        });

        // Slot 1: forge item (fewer than 3 effects)
        addSlot(new Slot(forgeItemSlot, 0, FORGE_SLOT_X, FORGE_SLOT_Y) {
            @Override public boolean mayPlace(ItemStack s) {
                return !s.isEmpty() && ForgeEffectApplier.getEffects(s).size() < 3;
            }
        });

        // These are menu slots 2–28, the 27 main-inventory slots whose inventory indices start at
        // 9.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(inv, col + row * 9 + 9, INV_X + col * 18, INV_Y + row * 18));

        // These are menu slots 29–37, the hotbar, using inventory indices 0–8.
        for (int col = 0; col < 9; col++)
            addSlot(new Slot(inv, col, INV_X + col * 18, HOTBAR_Y));

        addDataSlots(data);

        // Only the server side consumes crystals; on the client the listener does nothing.
        crystalContainer.addListener(c -> {
            if (inv.player instanceof ServerPlayer sp) processCrystals(sp);
        });
    }

    // ── Magic crystal intake ───────────────────────────────────────────────────
    //
    // Consumes crystals from slot 0 and adds their value to the player's
    // stored magicules, up to MAX_MAG.

    private void processCrystals(ServerPlayer sp) {
        if (processing) return;
        processing = true;
        try {
            ItemStack stack = crystalContainer.getItem(0);
            if (stack.isEmpty()) return;
            int value = getCrystalValue(stack.getItem());
            if (value <= 0) return;
            // The starting total is read from persistent data, not from storedMag.
            int current = sp.getPersistentData().getInt("DivinForgeMag");
            if (current >= MAX_MAG) return;
            // Count how many units to consume
            int toProcess = 0;
            int mag = current;
            // Consumes one crystal at a time until the stack runs out or the cap is reached, and
            // the last crystal may overshoot. For example, with 99,980 stored and three medium
            // crystals worth 50 each, one crystal is consumed and the total is clamped to 100,000.
            while (toProcess < stack.getCount() && mag < MAX_MAG) {
                mag = Math.min(MAX_MAG, mag + value);
                toProcess++;
            }
            if (toProcess == 0) return;
            stack.shrink(toProcess);
            // If the stack was fully used, it is replaced with EMPTY rather than left as a
            // zero-count stack.
            crystalContainer.setItem(0, stack.isEmpty() ? ItemStack.EMPTY : stack);
            sp.getPersistentData().putInt("DivinForgeMag", mag);
            storedMag = mag;
            broadcastChanges();
        } finally {
            processing = false;
        }
    }

    public static int getCrystalValue(Item item) {
        var key = BuiltInRegistries.ITEM.getKey(item);
        if (key == null) return 0;
        // Item ids outside these three give 0, which both slot 0's mayPlace and shift-click use to
        // reject the item.
        return switch (key.toString()) {
            case "tensura:low_quality_magic_crystal"    ->  10;
            case "tensura:medium_quality_magic_crystal" ->  50;
            case "tensura:high_quality_magic_crystal"   -> 100;
            default -> 0;
        };
    }

    // ── Public accessors ───────────────────────────────────────────────────────

    public int getStoredMag()        { return storedMag; }

    /**
     * Reads through menu slot 1, which is backed by forgeItemSlot.
     */
    public ItemStack getForgeSlotItem() { return slots.get(1).getItem(); }

    public void clearForgeSlot() {
        forgeItemSlot.setItem(0, ItemStack.EMPTY);
        broadcastChanges();
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (player.level().isClientSide()) return;
        ItemStack crystals = crystalContainer.getItem(0);
        if (!crystals.isEmpty()) {
            // Runs only on the server, so the items are not returned twice.
            player.getInventory().placeItemBackInInventory(crystals);
            crystalContainer.setItem(0, ItemStack.EMPTY);
        }
        ItemStack item = forgeItemSlot.getItem(0);
        if (!item.isEmpty()) {
            player.getInventory().placeItemBackInInventory(item);
            forgeItemSlot.setItem(0, ItemStack.EMPTY);
        }
    }

    @Override public boolean stillValid(Player p) { return true; }

    // ── Shift-click ────────────────────────────────────────────────────────────

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack remaining = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) return remaining;
        ItemStack stack = slot.getItem();
        remaining = stack.copy();

        // From either special slot → player inventory
        if (index == 0 || index == 1) {
            // Items from the special slots go into slots 2–37, filling from the hotbar end first.
            if (!moveItemStackTo(stack, 2, 38, true)) return ItemStack.EMPTY;
        } else {
            // Crystals try slot 0 first. If that fails, they move between the main inventory and
            // the hotbar instead.
            if (getCrystalValue(stack.getItem()) > 0) {
                if (!moveItemStackTo(stack, 0, 1, false)) {
                    if (index < 29) { if (!moveItemStackTo(stack, 29, 38, false)) return ItemStack.EMPTY; }
                    else             { if (!moveItemStackTo(stack, 2,  29, false)) return ItemStack.EMPTY; }
                }
            } else if (!stack.isEmpty() && stack.isDamageableItem() && ForgeEffectApplier.getEffects(stack).size() < 3) {
                if (!moveItemStackTo(stack, 1, 2, false)) {
                    if (index < 29) { if (!moveItemStackTo(stack, 29, 38, false)) return ItemStack.EMPTY; }
                    else             { if (!moveItemStackTo(stack, 2,  29, false)) return ItemStack.EMPTY; }
                }
            } else if (index < 29) {
                if (!moveItemStackTo(stack, 29, 38, false)) return ItemStack.EMPTY;
            } else {
                if (!moveItemStackTo(stack, 2, 29, false)) return ItemStack.EMPTY;
            }
        }

        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else                 slot.setChanged();
        // Returning EMPTY when nothing moved tells the caller to stop repeating the quick move.
        if (stack.getCount() == remaining.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return remaining;
    }
}
