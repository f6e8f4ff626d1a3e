// Stand-in for Minecraft's Item: only what Tensura Minesura calls.
package net.minecraft.world.item;

public class Item {
    public static class Properties {
    }
    public static interface TooltipContext {
    }
}
