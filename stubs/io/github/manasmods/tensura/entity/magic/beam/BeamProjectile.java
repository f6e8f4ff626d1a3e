// Stand-in for Tensura Reincarnated's BeamProjectile: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.magic.beam;

import com.mojang.datafixers.util.Pair;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.entity.TensuraProjectile;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A beam held by its owner: it starts at the owner's eyes and reaches range blocks where the owner looks,
 * hurting every living entity on it twice a second. It lasts while the owner keeps casting it.
 */
public class BeamProjectile extends TensuraProjectile {
    public static final String TAG_ID = "BeamID";
    private static final int HIT_INTERVAL = 10;
    private static final int LINGER = 5;

    private float range = 10.0F;

    public BeamProjectile(EntityType<? extends BeamProjectile> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
        this.noPhysics = true;
        this.setPiercingEntity(true);
    }

    public BeamProjectile(EntityType<? extends BeamProjectile> type, Level level, ResourceKey<DamageType> damageType) {
        this(type, level);
        this.damageType = damageType;
    }

    /**
     * Keeps the owner's beam (its id is in the skill instance's tag under BeamID) going, or fires a new one
     * paying the start cost (aura, magicule); the upkeep cost is paid every second it is held.
     * Returns the beam, or null when the owner cannot pay.
     */
    public static BeamProjectile spawnLastingBeam(EntityType<? extends BeamProjectile> type, float damage, float size,
                                                  float range, LivingEntity owner, ManasSkillInstance instance,
                                                  int mode, Pair<? extends Number, ? extends Number> startCost,
                                                  Pair<? extends Number, ? extends Number> upkeepCost, int heldTicks) {
        Level level = owner.level();
        if (level.isClientSide()) return null;
        CompoundTag tag = instance.getOrCreateTag();
        BeamProjectile beam = level.getEntity(tag.getInt(TAG_ID)) instanceof BeamProjectile b && b.isAlive()
                && b.getOwner() == owner ? b : null;
        if (beam == null) {
            if (EnergyHelper.isOutOfEnergy(owner, startCost.getFirst().doubleValue(),
                    startCost.getSecond().doubleValue())) {
                return null;
            }
            beam = type.create(level);
            if (beam == null) return null;
            beam.setSkill(owner, instance, instance.getSkill(), mode);
            beam.followOwner();
            level.addFreshEntity(beam);
            tag.putInt(TAG_ID, beam.getId());
            instance.markDirty();
        } else if (heldTicks > 0 && heldTicks % 20 == 0 && EnergyHelper.isOutOfEnergy(owner,
                upkeepCost.getFirst().doubleValue(), upkeepCost.getSecond().doubleValue())) {
            beam.discard();
            return null;
        }
        beam.setDamage(damage);
        beam.setSize(size);
        beam.range = range;
        beam.setLife(beam.getAge() + LINGER);
        return beam;
    }

    public float getRange() {
        return range;
    }

    public void setRange(float range) {
        this.range = range;
    }

    protected void followOwner() {
        Entity owner = this.getOwner();
        if (owner == null) return;
        this.setPos(owner.getEyePosition());
        this.setYRot(owner.getYRot());
        this.setXRot(owner.getXRot());
    }

    @Override
    public void tick() {
        followOwner();
        super.tick();
    }

    /** Every HIT_INTERVAL ticks, hurts the living entities within the beam's width along its length. */
    @Override
    protected void checkHits() {
        Entity owner = this.getOwner();
        if (owner == null || this.getAge() % HIT_INTERVAL != 1) return;
        Vec3 start = owner.getEyePosition();
        Vec3 dir = owner.getLookAngle().normalize();
        Vec3 end = start.add(dir.scale(range));
        double width = this.getSize() / 2.0;
        AABB box = new AABB(start, end).inflate(width + 1.0);
        for (LivingEntity e : this.level().getEntitiesOfClass(LivingEntity.class, box,
                e -> e != owner && e.isAlive())) {
            Vec3 center = e.position().add(0.0, e.getBbHeight() / 2.0, 0.0);
            double along = center.subtract(start).dot(dir);
            if (along < 0 || along > range) continue;
            Vec3 closest = start.add(dir.scale(along));
            if (closest.distanceTo(center) <= width + Math.max(e.getBbWidth(), e.getBbHeight()) / 2.0) {
                hurtTarget(e, this.getDamage());
            }
        }
    }
}
