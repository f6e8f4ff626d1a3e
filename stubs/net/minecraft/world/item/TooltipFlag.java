// Stand-in for Minecraft's TooltipFlag: only what Tensura Minesura calls.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;
    TooltipFlag ADVANCED = () -> true;

    boolean isAdvanced();

    default boolean hasShiftDown() {
        return false;
    }
}
