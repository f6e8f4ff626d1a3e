// Stand-in for Minecraft's Attribute: only what Tensura Minesura calls.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
}
