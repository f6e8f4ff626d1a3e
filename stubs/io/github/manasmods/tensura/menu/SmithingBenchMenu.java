// Stand-in for Tensura Reincarnated's SmithingBenchMenu: only what Tensura Minesura calls.
package io.github.manasmods.tensura.menu;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Tensura's smithing bench: result slot 0 (its own anonymous slot class, taking the result uses up the inputs),
 * input slots 1-3, then the player's inventory (4-39). Recipes are not modelled.
 */
public class SmithingBenchMenu extends AbstractContainerMenu {
    private final SimpleContainer inputSlots = new SimpleContainer(3);
    private final SimpleContainer resultSlots = new SimpleContainer(1);
    private final Slot resultSlot;

    public SmithingBenchMenu(int containerId, Inventory playerInventory) {
        super(null, containerId);
        resultSlot = addSlot(new Slot(resultSlots, 0, 134, 47) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                for (int i = 0; i < inputSlots.getContainerSize(); i++) inputSlots.removeItem(i, 1);
                super.onTake(player, stack);
            }
        });
        for (int i = 0; i < 3; i++) addSlot(new Slot(inputSlots, i, 8 + i * 18, 47));
        for (int i = 0; i < 36; i++) addSlot(new Slot(playerInventory, (i + 9) % 36, 8 + i % 9 * 18, i < 27 ? 84 + i / 9 * 18 : 142));
    }

    /** Shift-click: the bench's slots go to the inventory, the inventory's to the inputs. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        boolean moved = index < 4 ? moveItemStackTo(stack, 4, slots.size(), true) : moveItemStackTo(stack, 1, 4, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        slot.onTake(player, stack);
        return before;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
