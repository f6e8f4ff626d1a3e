// Stand-in for Minecraft's SnowLayerBlock: only what Tensura Minesura calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Snow layers (1 to 8): they lie on a solid block other than ice, or on full snow. */
public class SnowLayerBlock extends Block {
    public static final int MAX_HEIGHT = 8;
    public static final IntegerProperty LAYERS = BlockStateProperties.LAYERS;

    public SnowLayerBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(LAYERS, 1));
    }

    @Override
    public boolean canSurvive(BlockState state, Level level, BlockPos pos) {
        BlockState below = level.getBlockState(pos.below());
        if (below.is(Blocks.ICE)) {
            return false;
        }
        if (below.is(this)) {
            return below.getValue(LAYERS) == MAX_HEIGHT;
        }
        return below.canOcclude();
    }
}
