// Stand-in for Minecraft's LevelAccessor: only what Tensura Minesura calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** What block events hand out as their level (Level implements it). */
public interface LevelAccessor {
    BlockState getBlockState(BlockPos pos);

    boolean isClientSide();
}
