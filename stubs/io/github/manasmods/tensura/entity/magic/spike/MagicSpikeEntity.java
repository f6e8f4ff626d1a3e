// Stand-in for Tensura Reincarnated's MagicSpikeEntity: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.magic.spike;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.TensuraProjectile;
import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** A spike rising from the ground: it stays put and hurts each living entity standing over it once. */
public class MagicSpikeEntity extends TensuraProjectile {
    private float height = 1.0F;

    public MagicSpikeEntity(EntityType<? extends MagicSpikeEntity> type, Level level) {
        super(type, level);
        this.damageType = TensuraDamageTypes.EARTH_ELEMENTAL;
        this.setNoGravity(true);
        this.noPhysics = true;
        this.setPiercingEntity(true);
        this.setLife(40);
    }

    public MagicSpikeEntity(Level level, LivingEntity owner) {
        this(TensuraEntityTypes.MAGIC_SPIKE, level);
        this.setOwner(owner);
    }

    protected MagicSpikeEntity(EntityType<? extends MagicSpikeEntity> type, Level level, LivingEntity owner) {
        this(type, level);
        this.setOwner(owner);
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setYaw(float yaw) {
        this.setYRot(yaw);
    }

    public void setPitch(float pitch) {
        this.setXRot(pitch);
    }

    /** Plays a model animation (nothing to draw here). */
    public void triggerAnim(String controller, String animation) {
    }

    @Override
    protected void checkHits() {
        Entity owner = this.getOwner();
        double half = Math.max(this.getSize(), 1.0F) / 2.0;
        AABB box = new AABB(this.getX() - half, this.getY(), this.getZ() - half,
                this.getX() + half, this.getY() + height, this.getZ() + half);
        for (LivingEntity e : this.level().getEntitiesOfClass(LivingEntity.class, box,
                e -> e != owner && e.isAlive())) {
            if (markHit(e)) hurtTarget(e, this.getDamage());
        }
    }
}
