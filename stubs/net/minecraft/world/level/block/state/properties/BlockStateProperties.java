// Stand-in for Minecraft's BlockStateProperties: only what Tensura Minesura calls.
package net.minecraft.world.level.block.state.properties;

public class BlockStateProperties {
}
