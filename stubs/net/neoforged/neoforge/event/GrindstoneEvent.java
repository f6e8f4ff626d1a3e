// Stand-in for NeoForge's GrindstoneEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.event;

import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

/** Events about the grindstone. */
public abstract class GrindstoneEvent extends Event {
    private final ItemStack top;
    private final ItemStack bottom;
    private int xp;

    protected GrindstoneEvent(ItemStack top, ItemStack bottom, int xp) {
        this.top = top;
        this.bottom = bottom;
        this.xp = xp;
    }

    public ItemStack getTopItem() {
        return top;
    }

    public ItemStack getBottomItem() {
        return bottom;
    }

    public int getXp() {
        return xp;
    }

    public void setXp(int xp) {
        this.xp = xp;
    }

    /** Posted when the result is taken; xp = the experience the player then gets. */
    public static class OnTakeItem extends GrindstoneEvent {
        public OnTakeItem(ItemStack top, ItemStack bottom, int xp) {
            super(top, bottom, xp);
        }
    }
}
