// Stand-in for Minecraft's ResultSlot: only what Tensura Minesura calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The output slot of a crafting grid: nothing may be placed into it. */
public class ResultSlot extends Slot {
    private final Container craftSlots;
    private final Player player;

    public ResultSlot(Player player, Container craftSlots, Container container, int slot, int x, int y) {
        super(container, slot, x, y);
        this.player = player;
        this.craftSlots = craftSlots;
    }

    public Container getCraftSlots() {
        return craftSlots;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    /** Taking the result: PlayerEvent.ItemCraftedEvent, then one of each ingredient in the grid is used up. */
    @Override
    public void onTake(Player player, ItemStack stack) {
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.PlayerEvent.ItemCraftedEvent(player, stack));
        for (int i = 0; i < craftSlots.getContainerSize(); i++) {
            if (!craftSlots.getItem(i).isEmpty()) {
                craftSlots.removeItem(i, 1);
            }
        }
        super.onTake(player, stack);
    }
}
