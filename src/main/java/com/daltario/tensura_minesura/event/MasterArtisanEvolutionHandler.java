/*
 * Checks once every 20 ticks, per server player, whether The Master Artisan should evolve into The
 * Boundless Armory, and performs the swap when it should. The tick handler is a chain of early
 * returns: off-cycle ticks, a player who already owns the armory, an absent or unmastered artisan
 * skill, or too little magicule each stop it. Only when every gate passes does it forget the
 * artisan, drop it from the overworld's unique-skill storage, grant the armory and notify the
 * player.
 */
package com.daltario.tensura_minesura.event;

import com.daltario.tensura_minesura.ModContent;
import com.daltario.tensura_minesura.ability.skill.unique.masterartisan.BoundlessArmoryConfig;
import com.daltario.tensura_minesura.feature.reroll.RerollManager;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The Boundless Armory: a player who has mastered The Master Artisan and has enough magicule
 * (the configured evolution cost) evolves into it. We only test that the player can afford the
 * cost. On success Master Artisan is forgotten (and un-uniqued) and The Boundless Armory granted
 * in its place.
 */
public class MasterArtisanEvolutionHandler {

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        // Throttles the whole check to one pass per 20 ticks; at tickCount 40 it runs, at 41 it
        // returns.
        if (player.tickCount % 20 != 0) return;

        ResourceLocation armoryId = ModContent.THE_BOUNDLESS_ARMORY.get().getRegistryName();
        if (armoryId == null) return;

        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        // Owning the armory already ends the check, so the swap below cannot repeat on later
        // passes once it has been granted.
        if (skills.getSkill(armoryId).isPresent()) return;

        ResourceLocation artisanId = ModContent.MASTER_ARTISAN.get().getRegistryName();
        if (artisanId == null) return;
        ManasSkillInstance artisan = skills.getSkill(artisanId).orElse(null);
        if (artisan == null || !artisan.isMastered(player)) return;

        double mpCost = BoundlessArmoryConfig.EVOLVE_MP.get();
        // The cost is read from the config value on each pass rather than cached here.
        if (EnergyHelper.isOutOfEnergy(player, 0.0, mpCost)) return;

        skills.forgetSkill(artisanId, null);
        // The unique-skill storage is always taken from the overworld's level, whatever dimension
        // the player is standing in.
        TensuraStorages.getUniqueStorageFrom(level.getServer().overworld()).removeSkill(artisanId);
        RerollManager.grantBypassing(player, ModContent.THE_BOUNDLESS_ARMORY.get());
        // The sound and message come only after the grant call, so the player is told only once
        // every earlier gate has passed.
        player.playNotifySound(TensuraSoundEvents.BUFF_ACTIVATE.get(), SoundSource.PLAYERS, 1.0F, 0.8F);
        player.displayClientMessage(Component.translatable("tensura_minesura.artisan.evolved",
                ModContent.THE_BOUNDLESS_ARMORY.get().getName()).withStyle(ChatFormatting.GOLD), false);
    }
}
