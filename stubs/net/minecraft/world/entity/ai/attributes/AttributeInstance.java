// Stand-in for Minecraft's AttributeInstance: only what Tensura Minesura calls.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
}
