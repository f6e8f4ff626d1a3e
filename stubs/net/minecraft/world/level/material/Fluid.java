// Stand-in for Minecraft's Fluid: only what Tensura Minesura calls.
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** A kind of fluid; its block (supplied lazily) is what a source of it places. */
public class Fluid {
    private final Supplier<Block> block;
    private final FluidState defaultState;

    public Fluid(Supplier<Block> block) {
        this.block = block;
        this.defaultState = new FluidState(this, false);
    }

    public FluidState defaultFluidState() {
        return defaultState;
    }

    public boolean isSame(Fluid other) {
        return other == this;
    }

    public BlockState createLegacyBlock(FluidState state) {
        return block.get().defaultBlockState();
    }
}
