// Stand-in for Minecraft's CraftingMenu: only what Tensura Minesura calls.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The crafting table: result slot 0, a 3x3 grid (1-9), then the player's inventory (10-45). Recipes are not modelled. */
public class CraftingMenu extends AbstractContainerMenu {
    private final SimpleContainer craftSlots = new SimpleContainer(9);
    private final SimpleContainer resultSlots = new SimpleContainer(1);

    public CraftingMenu(int containerId, Inventory playerInventory) {
        super(null, containerId);
        addSlot(new ResultSlot(playerInventory.player, craftSlots, resultSlots, 0, 124, 35));
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                addSlot(new Slot(craftSlots, c + r * 3, 30 + c * 18, 17 + r * 18));
            }
        }
        InventoryMenu.addPlayerSlots(this, playerInventory, 84);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return InventoryMenu.quickMoveBetween(this, player, index, 10);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        clearContainer(player, craftSlots);
    }
}
