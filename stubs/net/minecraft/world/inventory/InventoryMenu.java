// Stand-in for Minecraft's InventoryMenu: only what Tensura Minesura calls.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The player's own menu: result 0, 2x2 grid 1-4, armour 5-8 (head first), inventory 9-35, hotbar 36-44, off hand 45. Recipes are not modelled. */
public class InventoryMenu extends AbstractContainerMenu {
    private final SimpleContainer craftSlots = new SimpleContainer(4);
    private final SimpleContainer resultSlots = new SimpleContainer(1);
    private final Player owner;

    public InventoryMenu(Inventory playerInventory, boolean active, Player owner) {
        super(null, 0);
        this.owner = owner;
        addSlot(new ResultSlot(owner, craftSlots, resultSlots, 0, 154, 28));
        for (int r = 0; r < 2; r++) {
            for (int c = 0; c < 2; c++) {
                addSlot(new Slot(craftSlots, c + r * 2, 98 + c * 18, 18 + r * 18));
            }
        }
        for (int i = 0; i < 4; i++) {
            addSlot(new Slot(playerInventory, 39 - i, 8, 8 + i * 18));
        }
        addPlayerSlots(this, playerInventory, 84);
        addSlot(new Slot(playerInventory, 40, 77, 62));
    }

    public Player getOwner() {
        return owner;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return quickMoveBetween(this, player, index, 5, 9, 45);
    }

    /** Adds the 27 inventory slots then the 9 hotbar slots, the inventory's top row at y. */
    static void addPlayerSlots(AbstractContainerMenu menu, Inventory inventory, int y) {
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) {
                menu.addSlot(new Slot(inventory, c + r * 9 + 9, 8 + c * 18, y + r * 18));
            }
        }
        for (int c = 0; c < 9; c++) {
            menu.addSlot(new Slot(inventory, c, 8 + c * 18, y + 58));
        }
    }

    /** Shift-click for a menu whose first `own` slots are its own and the rest the player's. */
    static ItemStack quickMoveBetween(AbstractContainerMenu menu, Player player, int index, int own) {
        return quickMoveBetween(menu, player, index, own, own, menu.slots.size());
    }

    /** Shift-click: an item of the player's slots from-to goes into slots 1 to own, any other into the player's slots. */
    static ItemStack quickMoveBetween(AbstractContainerMenu menu, Player player, int index, int own, int from, int to) {
        Slot slot = menu.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        if (index < from || index >= to) {
            if (!menu.moveItemStackTo(stack, from, to, true)) {
                return ItemStack.EMPTY;
            }
        } else if (!menu.moveItemStackTo(stack, 1, own, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        if (stack.getCount() == before.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, stack);
        return before;
    }
}
