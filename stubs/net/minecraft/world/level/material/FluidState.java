// Stand-in for Minecraft's FluidState: only what Tensura Minesura calls.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.BlockState;

/** A fluid at a position: which fluid, and whether it is a source. */
public class FluidState {
    private final Fluid type;
    private final boolean source;

    public FluidState(Fluid type, boolean source) {
        this.type = type;
        this.source = source;
    }

    public Fluid getType() {
        return type;
    }

    public boolean is(Fluid fluid) {
        return type == fluid;
    }

    public boolean isSource() {
        return source;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }

    public BlockState createLegacyBlock() {
        return type.createLegacyBlock(this);
    }
}
