/*
 * A common skill that can be neither toggled nor slotted, so it has no activation of its own; its
 * regeneration and unlock come from the SolarSynthesisEvents handlers.
 */
package com.daltario.tensura_minesura.skill.common.solarsynthesis;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.world.entity.LivingEntity;

public class SolarSynthesisSkill extends Skill {

    public SolarSynthesisSkill() {
        super(SkillType.COMMON);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public boolean canBeSlotted(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return false;
    }
}
