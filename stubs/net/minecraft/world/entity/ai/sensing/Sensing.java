// Stand-in for Minecraft's Sensing: only what Tensura Minesura calls.
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** What a mob can see: a block ray from its eyes to the other's eyes. */
public class Sensing {
    private final Mob mob;

    public Sensing(Mob mob) {
        this.mob = mob;
    }

    public boolean hasLineOfSight(Entity entity) {
        if (entity.level() != this.mob.level()) {
            return false;
        }
        Vec3 from = new Vec3(this.mob.getX(), this.mob.getEyeY(), this.mob.getZ());
        Vec3 to = new Vec3(entity.getX(), entity.getEyeY(), entity.getZ());
        if (from.distanceToSqr(to) > 128.0 * 128.0) {
            return false;
        }
        return this.mob.level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                this.mob)).getType() == HitResult.Type.MISS;
    }
}
