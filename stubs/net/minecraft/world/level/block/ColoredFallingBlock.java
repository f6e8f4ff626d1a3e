// Stand-in for Minecraft's ColoredFallingBlock: only what Tensura Minesura calls.
package net.minecraft.world.level.block;

public class ColoredFallingBlock {
}
