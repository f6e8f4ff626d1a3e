// Stand-in for Tensura Reincarnated's BreathEntity: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.magic.breath;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.entity.TensuraProjectile;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A breath held by its owner: a cone (RANGE blocks, HALF_ANGLE each side) in front of the owner's mouth that
 * hurts the living entities in it twice a second. It lasts while the owner keeps breathing it.
 */
public class BreathEntity extends TensuraProjectile {
    public static final String TAG_ID = "BreathID";
    private static final double RANGE = 6.0;
    private static final double HALF_ANGLE_COS = Math.cos(Math.toRadians(30.0));
    private static final int HIT_INTERVAL = 10;
    private static final int LINGER = 5;

    public BreathEntity(EntityType<? extends BreathEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
        this.noPhysics = true;
        this.setPiercingEntity(true);
    }

    public BreathEntity(EntityType<? extends BreathEntity> type, Level level, ResourceKey<DamageType> damageType) {
        this(type, level);
        this.damageType = damageType;
    }

    /** Keeps the owner's breath (id in the instance's tag under BreathID) going, or starts a new one. */
    public static BreathEntity spawnBreathEntity(EntityType<? extends BreathEntity> type, LivingEntity owner,
                                                 ManasSkillInstance instance, float damage, ManasSkill skill,
                                                 int mode) {
        Level level = owner.level();
        if (level.isClientSide()) return null;
        CompoundTag tag = instance.getOrCreateTag();
        BreathEntity breath = level.getEntity(tag.getInt(TAG_ID)) instanceof BreathEntity b && b.isAlive()
                && b.getOwner() == owner ? b : null;
        if (breath == null) {
            breath = type.create(level);
            if (breath == null) return null;
            breath.setSkill(owner, instance, skill, mode);
            breath.followOwner();
            level.addFreshEntity(breath);
            tag.putInt(TAG_ID, breath.getId());
            instance.markDirty();
        }
        breath.setDamage(damage);
        breath.setLife(breath.getAge() + LINGER);
        return breath;
    }

    protected void followOwner() {
        Entity owner = this.getOwner();
        if (owner != null) this.setPos(owner.getEyePosition());
    }

    @Override
    public void tick() {
        followOwner();
        super.tick();
    }

    @Override
    protected void checkHits() {
        Entity owner = this.getOwner();
        if (owner == null || this.getAge() % HIT_INTERVAL != 1) return;
        Vec3 start = owner.getEyePosition();
        Vec3 dir = owner.getLookAngle().normalize();
        for (LivingEntity e : this.level().getEntitiesOfClass(LivingEntity.class,
                owner.getBoundingBox().inflate(RANGE), e -> e != owner && e.isAlive())) {
            Vec3 to = e.position().add(0.0, e.getBbHeight() / 2.0, 0.0).subtract(start);
            double dist = to.length();
            if (dist > RANGE || dist < 1.0E-6) continue;
            if (to.scale(1.0 / dist).dot(dir) >= HALF_ANGLE_COS) hurtTarget(e, this.getDamage());
        }
    }
}
