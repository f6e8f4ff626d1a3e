// Stand-in for Minecraft's PathNavigation: only what Tensura Minesura calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** A mob's way to an entity or a place: it turns to it and walks straight there (no path finding). */
public class PathNavigation {
    protected final Mob mob;
    private Entity targetEntity;
    private Vec3 targetPos;
    private double speedModifier;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(Entity target, double speedModifier) {
        this.targetEntity = target;
        this.targetPos = null;
        this.speedModifier = speedModifier;
        return true;
    }

    public boolean moveTo(double x, double y, double z, double speedModifier) {
        this.targetEntity = null;
        this.targetPos = new Vec3(x, y, z);
        this.speedModifier = speedModifier;
        return true;
    }

    public void stop() {
        this.targetEntity = null;
        this.targetPos = null;
        this.mob.zza = 0.0F;
    }

    public boolean isDone() {
        return this.targetEntity == null && this.targetPos == null;
    }

    /** One tick: walks on toward the goal (forward input of the speed modifier); done within a block of it. */
    public void tick() {
        if (this.targetEntity != null && (!this.targetEntity.isAlive() || this.targetEntity.level() != this.mob.level())) {
            stop();
        }
        if (isDone()) {
            return;
        }
        Vec3 to = this.targetEntity != null ? this.targetEntity.position() : this.targetPos;
        double dx = to.x - this.mob.getX();
        double dz = to.z - this.mob.getZ();
        if (dx * dx + dz * dz < 1.0) {
            stop();
            return;
        }
        this.mob.setYRot((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
        this.mob.zza = (float) this.speedModifier;
    }
}
