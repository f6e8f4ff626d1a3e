/*
 * Defines the toggleable Kinetic Battery extra skill, whose toggle hooks prepare and clear the
 * state that the tick handler in KineticBatteryEvents reads and writes.
 */
package com.daltario.tensura_minesura.ability.skill.extra.kineticbattery;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class KineticBatterySkill extends Skill {
    public KineticBatterySkill() { super(SkillType.EXTRA); }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) { return true; }

    @Override
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        // Memoriza a quilometragem atual para não ganhar cargas antigas
        if (entity instanceof ServerPlayer player) {
            // This uses the same walk plus sprint sum as the tick handler, so the baseline and
            // later readings compare like totals.
            int walkCm = player.getStats().getValue(Stats.CUSTOM.get(Stats.WALK_ONE_CM));
            int sprintCm = player.getStats().getValue(Stats.CUSTOM.get(Stats.SPRINT_ONE_CM));
            instance.getOrCreateTag().putInt("lastStatCm", walkCm + sprintCm);
        }
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        if (entity instanceof Player player) {
            // Clearing the mirror and any pending reset keeps a stale count from being spent by a
            // hit while the skill is off.
            player.getPersistentData().putInt("KineticBatteryCharges", 0);
            player.getPersistentData().putBoolean("KineticBatteryResetRequest", false);
        }

        // lastStatCm is kept here and is overwritten by a server player's next toggle-on.
        CompoundTag tag = instance.getOrCreateTag();
        tag.putInt("charges", 0); // Desligar zera as cargas
        tag.putDouble("accumulatedDist", 0.0);
        tag.putInt("stillTicks", 0);
    }
}
