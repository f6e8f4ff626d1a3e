// Stand-in for Minecraft's Goal: only what Tensura Minesura calls.
package net.minecraft.world.entity.ai.goal;

public class Goal {
    public static enum Flag {
        ;
    }
}
