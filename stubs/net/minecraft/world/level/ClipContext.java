// Stand-in for Minecraft's ClipContext: only what Tensura Minesura calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** A ray from one point to another and what stops it. */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    public Entity getEntity() {
        return entity;
    }

    /** Whether the ray stops at a position holding this state. */
    public boolean blocks(BlockState state) {
        if (!state.isAir() && state.getFluidState().isEmpty()) {
            // The light block has no outline or collision shape: rays go through it.
            if (state.getBlock() instanceof net.minecraft.world.level.block.LightBlock) return false;
            return block != Block.VISUAL || state.canOcclude();
        }
        if (!state.getFluidState().isEmpty()) {
            return fluid == Fluid.ANY || (fluid == Fluid.SOURCE_ONLY && state.getFluidState().isSource());
        }
        return false;
    }

    public static enum Fluid {
        NONE,
        SOURCE_ONLY,
        ANY,
        WATER
    }

    public static enum Block {
        COLLIDER,
        OUTLINE,
        VISUAL,
        FALLDAMAGE_RESETTING
    }
}
