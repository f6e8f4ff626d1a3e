/*
 * A toggleable extra skill whose charging and release are handled by the player tick and damage
 * listeners; this class only clears the shared persistent-data charge state when the skill is
 * switched off.
 */
package com.daltario.tensura_minesura.skill.extra.kineticbattery;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class KineticBatterySkill extends Skill {

    public KineticBatterySkill() {
        super(SkillType.EXTRA);
    }

    /**
     * Returning true lets the player switch the skill, and the tick listener acts only while the
     * instance is toggled on.
     */
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    // Zera as cargas ao desligar a skill; a lógica de carga fica nos eventos
    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        if (entity instanceof Player player) {
            // Zeroing the synced count means the attack listener finds no charge to release while
            // the skill is off.
            player.getPersistentData().putInt("KineticBatteryCharges", 0);
            // Clearing a pending reset request stops a leftover request from a recent hit from
            // firing on the next toggle-on.
            player.getPersistentData().putBoolean("KineticBatteryResetRequest", false);
        }
    }
}
