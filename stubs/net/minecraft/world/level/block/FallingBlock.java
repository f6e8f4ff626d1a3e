// Stand-in for Minecraft's FallingBlock: only what Tensura Minesura's falling blocks (white sand, anvils) need.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A block that falls when nothing holds it (sand, gravel, anvils): placed, or left with nothing under it, it drops
 * through air, replaceable blocks and fluids and lands on the first other block (below the world it is gone).
 * It lands at once, where the game lets a falling block entity fall over a few ticks.
 */
public class FallingBlock extends Block {
    public FallingBlock(Properties properties) {
        super(properties);
    }

    /** Whether a falling block passes through this state. */
    public static boolean isFree(BlockState state) {
        return state.isAir() || state.canBeReplaced() || !state.getFluidState().isEmpty();
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        fallIfFree(state, level, pos);
    }

    /** Falls from pos if the block under it is free (the level calls this when the block under it changes). */
    public void fallIfFree(BlockState state, Level level, BlockPos pos) {
        if (level.isClientSide || !level.getBlockState(pos).is(this) || !isFree(level.getBlockState(pos.below()))) {
            return;
        }
        BlockPos at = pos.below();
        while (at.getY() > level.getMinBuildHeight() && isFree(level.getBlockState(at.below()))) {
            at = at.below();
        }
        if (!isFree(level.getBlockState(at.below()))) {
            level.setBlock(at, state, UPDATE_ALL); // lands (else it fell out of the world)
        }
        level.setBlock(pos, level.getFluidState(pos).createLegacyBlock(), UPDATE_ALL); // what stood on it falls after it
    }
}
