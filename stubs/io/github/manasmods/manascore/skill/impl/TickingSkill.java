// Stand-in for ManasCore's TickingSkill: only what Tensura Minesura calls.
package io.github.manasmods.manascore.skill.impl;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import net.minecraft.world.entity.LivingEntity;

/** Queries about skills whose key is being held (ticking through onHeld). */
public final class TickingSkill {
    private TickingSkill() {
    }

    public static boolean isTickingSkill(LivingEntity entity, ManasSkill skill) {
        return SkillAPI.getSkillsFrom(entity).getHeldSkills().stream().anyMatch(instance -> instance.getSkill() == skill);
    }
}
