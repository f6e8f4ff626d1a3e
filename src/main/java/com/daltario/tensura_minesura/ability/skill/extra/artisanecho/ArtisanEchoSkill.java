/*
 * Toggleable extra skill whose on/off state is written to the player's persistent
 * "ArtisanEchoActive" flag, which the Artisan Echo event handlers read to decide whether to act;
 * entities that are not players are ignored.
 */
package com.daltario.tensura_minesura.ability.skill.extra.artisanecho;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class ArtisanEchoSkill extends Skill {

    public ArtisanEchoSkill() {
        super(SkillType.EXTRA);
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        if (entity instanceof Player player) {
            player.getPersistentData().putBoolean("ArtisanEchoActive", true);
        }
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        if (entity instanceof Player player) {
            // Writes false rather than removing the key; the handlers treat both the same, since a
            // missing boolean reads as false.
            player.getPersistentData().putBoolean("ArtisanEchoActive", false);
        }
    }
}
