// Stand-in for Minecraft's Heightmap: only what Tensura Minesura calls.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public static enum Types {
        ;
    }
}
