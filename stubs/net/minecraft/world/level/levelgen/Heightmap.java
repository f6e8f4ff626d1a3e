// Stand-in for Minecraft's Heightmap: only what Tensura Minesura calls.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public static enum Types {
        WORLD_SURFACE(state -> !state.isAir()),
        MOTION_BLOCKING(state -> !state.isAir() && (state.canOcclude() || !state.getFluidState().isEmpty())),
        MOTION_BLOCKING_NO_LEAVES(state -> !state.isAir() && (state.canOcclude() || !state.getFluidState().isEmpty())),
        OCEAN_FLOOR(state -> !state.isAir() && state.canOcclude());

        private final Predicate<BlockState> opaque;

        Types(Predicate<BlockState> opaque) {
            this.opaque = opaque;
        }

        /** Which states count for the height of this map. */
        public Predicate<BlockState> isOpaque() {
            return opaque;
        }
    }
}
