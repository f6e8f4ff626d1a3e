// Stand-in for Tensura Reincarnated's HakiSkill: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability.skill.extra;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.entity.magic.field.haki.HakiField;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/** Haki: while held, weaker entities around the user (lower EP, not allies) are afraid. */
public class HakiSkill extends Skill {
    public static final double BASE_RADIUS = 10.0D;
    public static final int PULSE_TICKS = 20;

    public HakiSkill() {
        super(SkillType.EXTRA);
    }

    /**
     * One held tick of haki. Every PULSE_TICKS it pays the skill's cost and frightens the weaker
     * non-allied entities within BASE_RADIUS * scale. Returns whether the haki stays active.
     */
    public static boolean summonHaki(ManasSkillInstance instance, LivingEntity entity, int mode, int heldTicks,
                                     ManasSkill skill, HakiField.HakiVariant variant, double scale) {
        if (entity.level().isClientSide()) return true;
        if (heldTicks % PULSE_TICKS != 0) return true;
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return false;
        double radius = BASE_RADIUS * scale;
        double userEP = EnergyHelper.getMaxEP(entity);
        for (LivingEntity target : entity.level().getEntitiesOfClass(LivingEntity.class, entity.getBoundingBox().inflate(radius),
                t -> t != entity && t.isAlive() && !SubordinateHelper.isAlly(entity, t))) {
            if (EnergyHelper.getMaxEP(target) < userEP) {
                target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FEAR), PULSE_TICKS * 2, 0));
            }
        }
        return true;
    }
}
