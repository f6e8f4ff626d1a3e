// Stand-in for Minecraft's Projectile: only what Tensura Minesura calls.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** A shot entity: keeps its owner and is launched along a direction with a speed. */
public class Projectile extends Entity {
    private UUID ownerUUID;
    private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(Entity owner) {
        this.cachedOwner = owner;
        this.ownerUUID = owner == null ? null : owner.getUUID();
    }

    /** The owner: the entity set, else looked up by its UUID in the server level. */
    public Entity getOwner() {
        if (this.cachedOwner != null && !this.cachedOwner.isRemoved()) {
            return this.cachedOwner;
        }
        if (this.ownerUUID != null && this.level() instanceof ServerLevel serverLevel) {
            this.cachedOwner = serverLevel.getEntity(this.ownerUUID);
            return this.cachedOwner;
        }
        return null;
    }

    /** What happens when it hits a block or an entity; nothing by default. */
    protected void onHit(HitResult result) {
    }

    /** Sets the motion to the direction (x, y, z) at the given speed, spread by inaccuracy, and faces it. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 direction = new Vec3(x, y, z).normalize();
        double spread = 0.0075 * inaccuracy;
        Vec3 motion = new Vec3(
                direction.x + this.getRandom().nextGaussian() * spread,
                direction.y + this.getRandom().nextGaussian() * spread,
                direction.z + this.getRandom().nextGaussian() * spread).scale(velocity);
        this.setDeltaMovement(motion);
        double horizontal = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
        this.setYRot((float) Math.toDegrees(Math.atan2(motion.x, motion.z)));
        this.setXRot((float) Math.toDegrees(Math.atan2(motion.y, horizontal)));
        this.yRotO = this.getYRot();
        this.xRotO = this.getXRot();
    }

    /** Shoots along the given rotation, adding the shooter's own motion. */
    public void shootFromRotation(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(yRot);
        double roll0 = Math.toRadians(xRot + roll);
        double x = -Math.sin(yaw) * Math.cos(pitch);
        double y = -Math.sin(roll0);
        double z = Math.cos(yaw) * Math.cos(pitch);
        this.shoot(x, y, z, velocity, inaccuracy);
        Vec3 shooterMotion = shooter.getDeltaMovement();
        this.setDeltaMovement(this.getDeltaMovement().add(shooterMotion.x, shooter.onGround() ? 0.0 : shooterMotion.y,
                shooterMotion.z));
    }
}
