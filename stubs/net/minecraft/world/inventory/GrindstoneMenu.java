// Stand-in for Minecraft's GrindstoneMenu: takes the enchantments off an item for experience; no curses, no repair cost.
package net.minecraft.world.inventory;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.GrindstoneEvent;

/**
 * The grindstone: inputs 0 (top) and 1 (bottom), result 2, then the player's inventory (3-29) and hotbar (30-38).
 * One input gives it back without its enchantments; two of the same item give one of it with their remaining
 * durability summed (at most full), without enchantments. Taking the result posts GrindstoneEvent.OnTakeItem with
 * 10 experience for each level of each enchantment taken off, gives the player the event's experience and uses up
 * both inputs.
 */
public class GrindstoneMenu extends AbstractContainerMenu {
    private final SimpleContainer resultSlots = new SimpleContainer(1);
    private final SimpleContainer inputSlots = new SimpleContainer(2) {
        @Override
        public void setChanged() {
            super.setChanged();
            createResult();
        }
    };

    public GrindstoneMenu(int containerId, Inventory playerInventory) {
        super(MenuType.GRINDSTONE, containerId);
        addSlot(new Slot(inputSlots, 0, 49, 19));
        addSlot(new Slot(inputSlots, 1, 49, 40));
        addSlot(new Slot(resultSlots, 0, 129, 34) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                GrindstoneMenu.this.onTake(player);
            }
        });
        InventoryMenu.addPlayerSlots(this, playerInventory, 84);
    }

    /** The result of the inputs: the one item, or two of the same combined, without enchantments; else nothing. */
    private void createResult() {
        ItemStack top = inputSlots.getItem(0);
        ItemStack bottom = inputSlots.getItem(1);
        ItemStack result;
        if (top.isEmpty() || bottom.isEmpty()) {
            result = (top.isEmpty() ? bottom : top).copy();
        } else if (bottom.is(top.getItem())) {
            result = top.copyWithCount(1);
            result.setDamageValue(Math.max(0, top.getDamageValue() + bottom.getDamageValue() - top.getMaxDamage()));
        } else {
            result = ItemStack.EMPTY;
        }
        if (!result.isEmpty()) result.remove(DataComponents.ENCHANTMENTS);
        resultSlots.setItem(0, result);
    }

    /** The result is taken: OnTakeItem (both inputs, the experience), the player gets its experience, the inputs are used up. */
    private void onTake(Player player) {
        ItemStack top = inputSlots.getItem(0);
        ItemStack bottom = inputSlots.getItem(1);
        int xp = 10 * (levels(top) + levels(bottom));
        GrindstoneEvent.OnTakeItem event = NeoForge.EVENT_BUS.post(new GrindstoneEvent.OnTakeItem(top, bottom, xp));
        player.giveExperiencePoints(event.getXp());
        inputSlots.setItem(0, ItemStack.EMPTY);
        inputSlots.setItem(1, ItemStack.EMPTY);
    }

    /** The levels of the stack's enchantments, added up. */
    private static int levels(ItemStack stack) {
        return stack.getEnchantments().entrySet().stream().mapToInt(Object2IntMap.Entry::getIntValue).sum();
    }

    /** Shift-click: the result or an input goes into the player's slots, an item of the player's into the inputs. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return index < 3 ? InventoryMenu.quickMoveTo(this, player, index, 3, slots.size(), true)
                : InventoryMenu.quickMoveTo(this, player, index, 0, 2, false);
    }

    /** Closing it gives the inputs back. */
    @Override
    public void removed(Player player) {
        super.removed(player);
        clearContainer(player, inputSlots);
    }
}
