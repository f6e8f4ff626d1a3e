// Stand-in for Minecraft's BossEvent: only what Tensura Minesura calls.
package net.minecraft.world;

public class BossEvent {
    public static enum BossBarColor {
        ;
    }
    public static enum BossBarOverlay {
        ;
    }
}
