/*
 * Every 40 ticks, gives Mana Manipulation to a server player who holds Windcaller but lacks that
 * skill, then plays a level-up sound and shows a green translated chat message. A player who
 * already has the skill is skipped at each check.
 */
package com.daltario.tensura_minesura.event;

import com.daltario.tensura_minesura.core.ModUtil;
import com.daltario.tensura_minesura.registry.unique.UniqueSkills;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.skill.extra.ManaManipulationSkill;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Grants Mana Manipulation to a holder of Windcaller who doesn't have it yet.
 */
public class WindcallerHandler {

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.tickCount % 40 != 0) return; // checked every 40 ticks

        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        // Only for a Windcaller.
        if (skills.getSkill(UniqueSkills.WINDCALLER.get().getRegistryName()).isEmpty()) return;
        ManaManipulationSkill mana = ExtraSkills.MANA_MANIPULATION.get();
        // If grantLearnedDirect returns false, no sound or message is shown, and the same attempt
        // runs again 40 ticks later.
        if (skills.getSkill(mana.getRegistryName()).isPresent()
                || !ModUtil.grantLearnedDirect(player, mana)) return;

        player.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.8f, 1.3f);
        // The false argument puts the message in chat rather than on the action bar.
        player.displayClientMessage(Component.translatable("tensura_minesura.windcaller.granted")
                .withStyle(ChatFormatting.GREEN), false);
    }
}
