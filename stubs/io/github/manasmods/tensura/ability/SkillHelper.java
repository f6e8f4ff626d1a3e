// Stand-in for Tensura Reincarnated's SkillHelper: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import net.minecraft.world.entity.LivingEntity;

public final class SkillHelper {
    private SkillHelper() {
    }

    /** Teaches the entity a fresh instance of the skill; false if it already knows it or is refused. */
    public static boolean learnSkill(LivingEntity entity, ManasSkill skill) {
        return SkillAPI.getSkillsFrom(entity).learnSkill(skill.createDefaultInstance(), null);
    }

    /** Knocks target back away from attacker with the given strength. */
    public static void knockBack(LivingEntity attacker, LivingEntity target, float strength) {
        target.knockback(strength, attacker.getX() - target.getX(), attacker.getZ() - target.getZ());
        target.hurtMarked = true;
    }
}
