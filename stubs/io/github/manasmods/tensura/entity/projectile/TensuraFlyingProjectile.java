// Stand-in for Tensura Reincarnated's TensuraFlyingProjectile: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.projectile;

import io.github.manasmods.tensura.entity.TensuraProjectile;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A projectile launched from beside its caster. */
public class TensuraFlyingProjectile extends TensuraProjectile {
    public TensuraFlyingProjectile(EntityType<? extends TensuraFlyingProjectile> type, Level level) {
        super(type, level);
    }

    public TensuraFlyingProjectile(EntityType<? extends TensuraFlyingProjectile> type, Level level, LivingEntity owner) {
        super(type, level, owner);
    }

    /** Places it at the entity's eyes, moved sideways to the given side of where it looks. */
    public void setPosDirection(LivingEntity entity, PositionDirection direction) {
        Vec3 look = entity.getLookAngle();
        Vec3 right = new Vec3(-look.z, 0.0, look.x);
        right = right.lengthSqr() < 1.0E-6 ? Vec3.ZERO : right.normalize();
        double side = direction == PositionDirection.RIGHT ? 1.0 : -1.0;
        double offset = entity.getBbWidth() / 2.0 + this.getBbWidth();
        Vec3 eye = entity.getEyePosition();
        this.setPos(eye.x + right.x * offset * side, eye.y - 0.1, eye.z + right.z * offset * side);
    }

    public static enum PositionDirection {
        LEFT,
        RIGHT;
    }
}
