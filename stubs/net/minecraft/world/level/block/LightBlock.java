// Stand-in for Minecraft's LightBlock: only what Tensura Minesura calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** The invisible light block: its LEVEL is the light it gives. */
public class LightBlock extends Block {
    public static final int MAX_LEVEL = 15;
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL;

    public LightBlock(Properties properties) {
        super(properties.lightLevel(state -> state.getValue(LEVEL)));
        registerDefaultState(defaultBlockState().setValue(LEVEL, MAX_LEVEL).setValue(BlockStateProperties.WATERLOGGED, false));
    }
}
