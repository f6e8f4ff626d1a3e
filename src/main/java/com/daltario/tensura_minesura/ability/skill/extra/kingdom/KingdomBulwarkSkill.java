package com.daltario.tensura_minesura.ability.skill.extra.kingdom;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.world.entity.LivingEntity;

// PASSIVE: Mark of the Bulwark
// - All incoming damage reduced by 15% (flat, before all armor calculations)

public class KingdomBulwarkSkill extends Skill {

    public KingdomBulwarkSkill() {
        super(SkillType.EXTRA);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        // No tick work is needed. The 15% cut is applied in KingdomEvents whenever the damaged
        // entity owns this skill.
        return false;
    }
}
