// Stand-in for Minecraft's LiquidBlock: only what Tensura Minesura calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

/** A block that is a fluid source (water, lava). */
public class LiquidBlock extends Block {
    private final FlowingFluid fluid;

    public LiquidBlock(FlowingFluid fluid, Properties properties) {
        super(properties);
        this.fluid = fluid;
    }

    public FlowingFluid getFluid() {
        return fluid;
    }

    @Override
    public FluidState getFluidState(BlockState state) {
        return fluid.getSource(false);
    }
}
