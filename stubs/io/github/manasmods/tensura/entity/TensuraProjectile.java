// Stand-in for Tensura Reincarnated's TensuraProjectile: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A magic projectile: flies along its motion, hurts the living entities it touches (then is gone unless it
 * pierces), explodes over an area when it has an explosion radius, and disappears when its life runs out.
 */
public class TensuraProjectile extends Projectile {
    protected ResourceKey<DamageType> damageType = TensuraDamageTypes.MAGIC_GENERIC;
    private float damage;
    private float secondaryDamage;
    private float speed = 1.0F;
    private float size = 1.0F;
    private float hitRadius;
    private float explosionRadius;
    private int life = 200;
    private int age;
    private int burnTicks;
    private int delayTick;
    private int color;
    private boolean piercingBlock;
    private boolean piercingEntity;
    private boolean elementalAttack = true;
    private boolean visible = true;
    private boolean ignoreInvulnerabilityOnHit;
    private Element element;
    private MobEffectInstance mobEffect;
    private ManasSkillInstance skillInstance;
    private ManasSkill skill;
    private int skillMode;
    private final Set<Entity> hitEntities = new HashSet<>();
    /** The move of the last tick: hits are checked along it, so a fast projectile does not pass through. */
    private Vec3 lastStep = Vec3.ZERO;

    public TensuraProjectile(EntityType<? extends TensuraProjectile> type, Level level) {
        super(type, level);
    }

    /** Made by owner at its eyes, facing where it looks. */
    public TensuraProjectile(EntityType<? extends TensuraProjectile> type, Level level, LivingEntity owner) {
        this(type, level);
        this.setOwner(owner);
        this.setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        this.setYRot(owner.getYRot());
        this.setXRot(owner.getXRot());
    }

    public void setSkill(LivingEntity owner, ManasSkillInstance instance, ManasSkill skill, int mode) {
        this.setOwner(owner);
        this.skillInstance = instance;
        this.skill = skill;
        this.skillMode = mode;
    }

    /** Only the skill instance it belongs to (owner unchanged). */
    public void setSkill(ManasSkillInstance instance) {
        this.skillInstance = instance;
        this.skill = instance == null ? null : instance.getSkill();
    }

    public ManasSkillInstance getSkillInstance() {
        return skillInstance;
    }

    public ManasSkill getSkill() {
        return skill;
    }

    public int getSkillMode() {
        return skillMode;
    }

    /** A source of this projectile's damage type, direct = this, causing = the owner, with its skill and element. */
    public DamageSource getDamageSource(float amount) {
        DamageSource source = this.level().damageSources().source(damageType, this, this.getOwner());
        if ((Object) source instanceof TensuraDamageSource tds) {
            if (skillInstance != null) {
                tds.tensura$setAbilityInstance(skillInstance);
                tds.tensura$setAbilityMode(skillMode);
            }
            if (elementalAttack && element != null) tds.tensura$setElement(element);
        }
        return source;
    }

    /** Launches it along the direction at its speed. */
    public void shootFromRot(Vec3 direction) {
        Vec3 dir = direction.normalize();
        this.setDeltaMovement(dir.scale(speed));
        double horizontal = Math.sqrt(dir.x * dir.x + dir.z * dir.z);
        this.setYRot((float) Math.toDegrees(Math.atan2(-dir.x, dir.z)));
        this.setXRot((float) Math.toDegrees(-Math.atan2(dir.y, horizontal)));
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level() == null || this.level().isClientSide()) return;
        age++;
        if (life > 0 && age >= life) {
            this.discard();
            return;
        }
        if (delayTick > 0) {
            delayTick--;
            return;
        }
        if (!this.noPhysics) {
            Vec3 motion = this.getDeltaMovement();
            if (!this.isNoGravity()) {
                motion = motion.add(0.0, -0.03, 0.0);
                this.setDeltaMovement(motion);
            }
            this.setPos(this.position().add(motion));
            lastStep = motion;
        }
        checkHits();
    }

    /** Hurts the living entities it touches. */
    protected void checkHits() {
        double reach = Math.max(hitRadius, size / 2.0F);
        AABB box = this.getBoundingBox().expandTowards(lastStep.scale(-1.0)).inflate(reach);
        Entity owner = this.getOwner();
        Vec3 from = this.position().subtract(lastStep);
        List<LivingEntity> touched = new java.util.ArrayList<>(this.level().getEntitiesOfClass(LivingEntity.class, box,
                e -> e != owner && e.isAlive() && !hitEntities.contains(e)));
        touched.sort(java.util.Comparator.comparingDouble(e -> e.distanceToSqr(from)));
        for (LivingEntity target : touched) {
            onHitEntity(target);
            if (this.isRemoved()) return;
        }
    }

    protected void onHitEntity(LivingEntity target) {
        hitEntities.add(target);
        if (ignoreInvulnerabilityOnHit) target.invulnerableTime = 0;
        hurtTarget(target, damage);
        if (explosionRadius > 0) explode();
        if (!piercingEntity) this.discard();
    }

    /** Records the entity as hit; false if it was hit before. */
    protected boolean markHit(Entity entity) {
        return hitEntities.add(entity);
    }

    /** Hurts the target; a hit (or the touch of a projectile that deals no damage) also gives its effect. */
    protected void hurtTarget(LivingEntity target, float amount) {
        boolean hurt = amount > 0 && target.hurt(getDamageSource(amount), amount);
        if (hurt && burnTicks > 0) target.setRemainingFireTicks(burnTicks);
        if ((hurt || amount <= 0) && mobEffect != null) target.addEffect(new MobEffectInstance(mobEffect), this.getOwner());
    }

    /** Hurts every other living entity within the explosion radius with the secondary (or main) damage. */
    protected void explode() {
        Entity owner = this.getOwner();
        float amount = secondaryDamage > 0 ? secondaryDamage : damage;
        AABB box = this.getBoundingBox().inflate(explosionRadius);
        for (LivingEntity e : this.level().getEntitiesOfClass(LivingEntity.class, box,
                e -> e != owner && e.isAlive() && !hitEntities.contains(e)
                        && e.distanceToSqr(this) <= explosionRadius * explosionRadius)) {
            hitEntities.add(e);
            hurtTarget(e, amount);
        }
    }

    public float getDamage() {
        return damage;
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    public float getSecondaryDamage() {
        return secondaryDamage;
    }

    public void setSecondaryDamage(float secondaryDamage) {
        this.secondaryDamage = secondaryDamage;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setHitRadius(float hitRadius) {
        this.hitRadius = hitRadius;
    }

    public float getExplosionRadius() {
        return explosionRadius;
    }

    public void setExplosionRadius(float explosionRadius) {
        this.explosionRadius = explosionRadius;
    }

    public int getLife() {
        return life;
    }

    public void setLife(int life) {
        this.life = life;
    }

    public int getAge() {
        return age;
    }

    public void setBurnTicks(int burnTicks) {
        this.burnTicks = burnTicks;
    }

    public void setDelayTick(int delayTick) {
        this.delayTick = delayTick;
    }

    public int getDelayTick() {
        return delayTick;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setPiercingBlock(boolean piercingBlock) {
        this.piercingBlock = piercingBlock;
    }

    public boolean isPiercingBlock() {
        return piercingBlock;
    }

    public void setPiercingEntity(boolean piercingEntity) {
        this.piercingEntity = piercingEntity;
    }

    public boolean isPiercingEntity() {
        return piercingEntity;
    }

    public void setElementalAttack(boolean elementalAttack) {
        this.elementalAttack = elementalAttack;
    }

    public boolean isElementalAttack() {
        return elementalAttack;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setIgnoreInvulnerabilityOnHit(boolean ignore) {
        this.ignoreInvulnerabilityOnHit = ignore;
    }

    public Element getElement() {
        return element;
    }

    public void setElement(Element element) {
        this.element = element;
    }

    public MobEffectInstance getMobEffect() {
        return mobEffect;
    }

    public void setMobEffect(MobEffectInstance mobEffect) {
        this.mobEffect = mobEffect;
    }
}
