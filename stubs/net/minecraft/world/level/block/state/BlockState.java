// Stand-in for Minecraft's BlockState: only what Tensura Minesura calls.
package net.minecraft.world.level.block.state;

public class BlockState {
}
