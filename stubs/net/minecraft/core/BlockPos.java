// Stand-in for Minecraft's BlockPos: only what Tensura Minesura calls.
package net.minecraft.core;

public class BlockPos {
}
