// Stand-in for Minecraft's ObjectiveCriteria: only what Tensura Minesura calls.
package net.minecraft.world.scores.criteria;

public class ObjectiveCriteria {
    public static enum RenderType {
        ;
    }
}
