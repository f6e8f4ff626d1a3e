package com.daltario.tensura_minesura.ability.skill.common.solarsynthesis;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.world.entity.LivingEntity;

/**
 * Passive common skill that regenerates magicule while the player is under open daytime sky
 * (handled in {@link SolarSynthesisEvents}).
 */
public class SolarSynthesisSkill extends Skill {

    /**
     * The regen tick only checks that the player owns this skill, so the skill has no press action
     * of its own.
     */
    public SolarSynthesisSkill() {
        super(SkillType.COMMON);
    }

    /** Passive skill -- never toggled. */
    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    /** Passive skill -- can't be slotted. */
    @Override
    public boolean canBeSlotted(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return false;
    }
}
