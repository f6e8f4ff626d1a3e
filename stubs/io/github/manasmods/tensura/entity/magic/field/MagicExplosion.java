// Stand-in for Tensura Reincarnated's MagicExplosion: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.magic.field;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** An explosion field: on its first tick it hurts every living entity within its size but its owner, then is gone. */
public class MagicExplosion extends Entity {
    private LivingEntity owner;
    private ManasSkillInstance skillInstance;
    private ManasSkill skill;
    private int skillMode;
    private float power = 1.0F;
    private float secondaryDamage;
    private float size = 1.0F;

    public MagicExplosion(EntityType<? extends MagicExplosion> type, Level level) {
        super(type, level);
    }

    public MagicExplosion(Level level, LivingEntity owner) {
        this(TensuraEntityTypes.MAGIC_EXPLOSION, level);
        this.owner = owner;
    }

    public void setSkill(LivingEntity owner, ManasSkillInstance instance, ManasSkill skill, int mode, float power) {
        this.owner = owner;
        this.skillInstance = instance;
        this.skill = skill;
        this.skillMode = mode;
        this.power = power;
    }

    public float getPower() {
        return power;
    }

    public float getSecondaryDamage() {
        return secondaryDamage;
    }

    public void setSecondaryDamage(float secondaryDamage) {
        this.secondaryDamage = secondaryDamage;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level() == null || this.level().isClientSide()) return;
        double r2 = size * size;
        for (LivingEntity e : this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(size),
                e -> e != owner && e.isAlive())) {
            if (e.distanceToSqr(this) > r2) continue;
            DamageSource source = this.level().damageSources().source(TensuraDamageTypes.MAGIC_GENERIC, this, owner);
            if ((Object) source instanceof TensuraDamageSource tds && skillInstance != null) {
                tds.tensura$setAbilityInstance(skillInstance);
                tds.tensura$setAbilityMode(skillMode);
            }
            e.hurt(source, secondaryDamage);
        }
        this.discard();
    }
}
