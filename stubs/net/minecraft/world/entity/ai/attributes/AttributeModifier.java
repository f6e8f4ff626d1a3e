// Stand-in for Minecraft's AttributeModifier: only what Tensura Minesura calls.
package net.minecraft.world.entity.ai.attributes;

public class AttributeModifier {
    public static enum Operation {
        ;
    }
}
