/*
 * Toggleable extra skill whose only effect is the server-side player flag "AegisBodyActive" in
 * persistent data. AegisEvents reads this flag to reduce incoming damage and combines it with the
 * other two Aegis flags to compute resonance. The toggle callbacks set the flag directly, and
 * onTick rewrites it from isToggled on every tick so the flag follows the toggle state.
 */
package com.daltario.tensura_minesura.ability.skill.extra.aegis;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class AegisBodySkill extends Skill {
    public AegisBodySkill() {
        super(SkillType.EXTRA);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    @Override
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        // Persistent data is only written on the server, where the event handlers read it.
        if (entity.level().isClientSide) return;
        if (entity instanceof Player player) {
            player.getPersistentData().putBoolean("AegisBodyActive", true);
        }
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide) return;
        if (entity instanceof Player player) {
            player.getPersistentData().putBoolean("AegisBodyActive", false);
        }
    }

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide) return;
        if (entity instanceof Player player) {
            // Sync toggle state to Persistent Data for quick event checks
            player.getPersistentData().putBoolean("AegisBodyActive", instance.isToggled());
        }
    }
}
