package com.daltario.tensura_minesura.ability.skill.extra.kingdom;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.world.entity.LivingEntity;

// PASSIVE: Sigil of Conquest
// - All outgoing damage increased by 15% (dealt by the owner)

public class KingdomConquestSkill extends Skill {

    public KingdomConquestSkill() {
        super(SkillType.EXTRA);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        // No tick work is needed. KingdomEvents raises the damage whenever the attacker owns this
        // skill, so owning it is the whole effect.
        return false;
    }
}
