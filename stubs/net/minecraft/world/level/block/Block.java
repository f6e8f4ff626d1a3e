// Stand-in for Minecraft's Block: only what Tensura Minesura calls.
package net.minecraft.world.level.block;

public class Block {
}
