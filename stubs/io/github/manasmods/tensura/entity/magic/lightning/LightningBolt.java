// Stand-in for Tensura Reincarnated's (magic) LightningBolt: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.magic.lightning;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** A lightning strike that, on its first tick, hurts every living entity within its radius but its owner. */
public class LightningBolt extends net.minecraft.world.entity.LightningBolt {
    protected ResourceKey<DamageType> damageType = TensuraDamageTypes.LIGHTNING_ELEMENTAL;
    private LivingEntity owner;
    private ManasSkillInstance skillInstance;
    private ManasSkill skill;
    private int skillMode;
    private float tensuraDamage;
    private float radius = 1.0F;
    private boolean shouldPlaceFire = true;
    private boolean struck;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public LightningBolt(Level level, LivingEntity owner) {
        this(TensuraEntityTypes.LIGHTNING_BOLT, level);
        this.owner = owner;
    }

    protected LightningBolt(EntityType<? extends LightningBolt> type, Level level, LivingEntity owner) {
        this(type, level);
        this.owner = owner;
    }

    public void setSkill(LivingEntity owner, ManasSkillInstance instance, ManasSkill skill, int mode) {
        this.owner = owner;
        this.skillInstance = instance;
        this.skill = skill;
        this.skillMode = mode;
    }

    public LivingEntity getOwner() {
        return owner;
    }

    public float getTensuraDamage() {
        return tensuraDamage;
    }

    public void setTensuraDamage(float damage) {
        this.tensuraDamage = damage;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public boolean shouldPlaceFire() {
        return shouldPlaceFire;
    }

    public void setShouldPlaceFire(boolean shouldPlaceFire) {
        this.shouldPlaceFire = shouldPlaceFire;
    }

    protected DamageSource createDamageSource() {
        DamageSource source = this.level().damageSources().source(damageType, this, owner);
        if ((Object) source instanceof TensuraDamageSource tds && skillInstance != null) {
            tds.tensura$setAbilityInstance(skillInstance);
            tds.tensura$setAbilityMode(skillMode);
            tds.tensura$setElement(io.github.manasmods.tensura.ability.magic.Element.LIGHTNING);
        }
        return source;
    }

    @Override
    public void tick() {
        if (!struck && this.level() != null && !this.level().isClientSide()) {
            struck = true;
            if (!this.isVisualOnly() && tensuraDamage > 0) {
                double r2 = radius * radius;
                for (LivingEntity e : this.level().getEntitiesOfClass(LivingEntity.class,
                        this.getBoundingBox().inflate(radius), e -> e != owner && e.isAlive())) {
                    if (e.distanceToSqr(this) <= r2) e.hurt(createDamageSource(), tensuraDamage);
                }
            }
        }
        super.tick();
    }
}
