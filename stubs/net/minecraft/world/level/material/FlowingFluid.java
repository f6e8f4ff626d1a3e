// Stand-in for Minecraft's FlowingFluid: only what Tensura Minesura calls.
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;

/** A fluid with source and flowing states (water, lava). */
public class FlowingFluid extends Fluid {
    private final FluidState source;
    private final FluidState flowing;

    public FlowingFluid(Supplier<Block> block) {
        super(block);
        this.source = new FluidState(this, true);
        this.flowing = new FluidState(this, false);
    }

    public FluidState getSource(boolean falling) {
        return source;
    }

    public FluidState getFlowing() {
        return flowing;
    }
}
