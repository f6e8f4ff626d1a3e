// Stand-in for Minecraft's ChunkPos: only what Tensura Minesura calls.
package net.minecraft.world.level;

public class ChunkPos {
}
