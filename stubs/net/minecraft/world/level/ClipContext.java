// Stand-in for Minecraft's ClipContext: only what Tensura Minesura calls.
package net.minecraft.world.level;

public class ClipContext {
    public static enum Fluid {
        ;
    }
    public static enum Block {
        ;
    }
}
