package com.daltario.tensura_minesura.ability.skill.extra.kingdom;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.world.entity.LivingEntity;

// PASSIVE: Blessing of Abundance
// - Ore drops: when mined with a Fortune tool, each stackable drop gains 0..fortune extra copies
// - Mob drops: with a Looting weapon, each stackable drop from a player-killed mob has a 50% chance for +1 extra
// - Granted and revoked through KingdomChatListener

public class KingdomAbundanceSkill extends Skill {

    public KingdomAbundanceSkill() {
        super(SkillType.EXTRA);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false; // passive — always on while the skill is owned
    }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        // No tick work is needed. The ore and mob drop bonuses live in KingdomEvents, which only
        // checks whether the player owns this skill.
        return false;
    }
}
