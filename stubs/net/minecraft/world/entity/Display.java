// Stand-in for Minecraft's Display: only what Tensura Minesura calls.
package net.minecraft.world.entity;

public class Display {
    public static class BlockDisplay {
    }
}
