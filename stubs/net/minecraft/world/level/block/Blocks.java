// Stand-in for Minecraft's Blocks: only what Tensura Minesura calls.
package net.minecraft.world.level.block;

public class Blocks {
}
