// Stand-in for Minecraft's Level: only what Tensura Minesura calls.
package net.minecraft.world.level;

public class Level {
    public static enum ExplosionInteraction {
        ;
    }
}
