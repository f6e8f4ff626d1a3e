// Stand-in for Minecraft's AbstractArrow: only what Tensura Minesura calls.
package net.minecraft.world.entity.projectile;

public class AbstractArrow {
    public static enum Pickup {
        ;
    }
}
