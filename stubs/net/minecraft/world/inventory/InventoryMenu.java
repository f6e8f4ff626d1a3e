// Stand-in for Minecraft's InventoryMenu: only what Tensura Minesura calls.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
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

    /** Shift-click: grid, armour and off hand into the inventory; armour into its free armour slot; inventory and hotbar into each other. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        int armour = slots.get(index).getItem().getItem() instanceof ArmorItem a ? 8 - a.getEquipmentSlot().getIndex() : 0;
        if (index < 9 || index == 45) return quickMoveTo(this, player, index, 9, 45, index == 0);
        if (armour > 0 && !slots.get(armour).hasItem()) return quickMoveTo(this, player, index, armour, armour + 1, false);
        return index < 36 ? quickMoveTo(this, player, index, 36, 45, false) : quickMoveTo(this, player, index, 9, 36, false);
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

    /** Shift-click for a menu whose first `own` slots are its own and the rest the player's: the player's go into slots 1 to own, any other into the player's slots. */
    static ItemStack quickMoveBetween(AbstractContainerMenu menu, Player player, int index, int own) {
        return index < own ? quickMoveTo(menu, player, index, own, menu.slots.size(), true) : quickMoveTo(menu, player, index, 1, own, false);
    }

    /** Moves slot index's stack into slots start to end (from the end if reverse); the stack moved, or empty if none moved. */
    static ItemStack quickMoveTo(AbstractContainerMenu menu, Player player, int index, int start, int end, boolean reverse) {
        Slot slot = menu.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        if (!menu.moveItemStackTo(stack, start, end, reverse)) {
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
