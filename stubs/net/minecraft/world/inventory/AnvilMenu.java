// Stand-in for Minecraft's AnvilMenu: repairs by combining two of the same damaged item and renames a single item; no enchantment merging or level cost.
package net.minecraft.world.inventory;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AnvilRepairEvent;

/**
 * The anvil: inputs 0 (left) and 1 (right), result 2, then the player's inventory (3-29) and hotbar (30-38). A damaged
 * item on the left and the same item on the right give one of it with their remaining durability summed plus 12 % of
 * its maximum. A single item on the left with a name set (the screen's name field) gives it under that name. Taking
 * the result posts AnvilRepairEvent and uses up both inputs.
 */
public class AnvilMenu extends AbstractContainerMenu {
    private final SimpleContainer resultSlots = new SimpleContainer(1);
    private final SimpleContainer inputSlots = new SimpleContainer(2) {
        @Override
        public void setChanged() {
            super.setChanged();
            createResult();
        }
    };
    private String itemName = "";

    public AnvilMenu(int containerId, Inventory playerInventory) {
        super(MenuType.ANVIL, containerId);
        addSlot(new Slot(inputSlots, 0, 27, 47));
        addSlot(new Slot(inputSlots, 1, 76, 47));
        addSlot(new Slot(resultSlots, 0, 134, 47) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                AnvilMenu.this.onTake(player, stack);
            }
        });
        InventoryMenu.addPlayerSlots(this, playerInventory, 84);
    }

    /** The name the result of a single input gets (blank: none). */
    public void setItemName(String name) {
        this.itemName = name;
        createResult();
    }

    /** The result of the two inputs: a repaired copy of the left item, a renamed one, or nothing. */
    public void createResult() {
        ItemStack left = inputSlots.getItem(0);
        ItemStack right = inputSlots.getItem(1);
        ItemStack result = ItemStack.EMPTY;
        if (left.isDamaged() && right.is(left.getItem())) {
            int max = left.getMaxDamage();
            int remaining = (max - left.getDamageValue()) + (max - right.getDamageValue()) + max * 12 / 100;
            result = left.copyWithCount(1);
            result.setDamageValue(Math.max(0, max - remaining));
        } else if (!left.isEmpty() && right.isEmpty() && !itemName.isBlank() && !itemName.equals(left.getHoverName().getString())) {
            result = left.copy();
            result.set(DataComponents.CUSTOM_NAME, Component.literal(itemName));
        }
        resultSlots.setItem(0, result);
    }

    /** The result is taken: AnvilRepairEvent (the player, both inputs, the output), then the inputs are used up. */
    private void onTake(Player player, ItemStack output) {
        NeoForge.EVENT_BUS.post(new AnvilRepairEvent(player, inputSlots.getItem(0), inputSlots.getItem(1), output));
        inputSlots.setItem(0, ItemStack.EMPTY);
        inputSlots.setItem(1, ItemStack.EMPTY);
    }

    /** Shift-click: the result or an input goes into the player's slots, an item of the player's into the inputs. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        if (!(index < 3 ? moveItemStackTo(stack, 3, slots.size(), true) : moveItemStackTo(stack, 0, 2, false))) {
            return ItemStack.EMPTY;
        }
        slot.setByPlayer(stack.isEmpty() ? ItemStack.EMPTY : stack);
        slot.onTake(player, before);
        return before;
    }

    /** Closing it gives the inputs back. */
    @Override
    public void removed(Player player) {
        super.removed(player);
        clearContainer(player, inputSlots);
    }
}
