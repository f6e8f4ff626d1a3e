// Stand-in for Minecraft's Attributes: only what Tensura Minesura calls.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
}
