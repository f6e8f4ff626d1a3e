// Stand-in for Minecraft's HitResult: only what Tensura Minesura calls.
package net.minecraft.world.phys;

public class HitResult {
    public static enum Type {
        ;
    }
}
