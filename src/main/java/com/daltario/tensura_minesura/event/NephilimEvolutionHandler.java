/*
 * Checks once every 20 ticks, per server player, whether a mastered Nephilim holder has also
 * mastered all seven catalogued prerequisite skills and has enough magicule, then replaces
 * Nephilim with Seraphim. The prerequisite catalog is built lazily on first use and cached in a
 * static field. The tick handler gates with early returns, running the cheap ownership tests
 * before the loop over prerequisites and only then the magicule threshold. On success Nephilim is
 * forgotten and removed from the overworld's unique storage before Seraphim is granted, with a
 * sound and a chat message.
 */
package com.daltario.tensura_minesura.event;

import com.daltario.tensura_minesura.ModContent;
import com.daltario.tensura_minesura.feature.reroll.RerollManager;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.registry.magic.AspectualMagics;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;
import io.github.manasmods.tensura.registry.skill.IntrinsicSkills;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Seraphim: a mastered Nephilim wielder who has mastered every prerequisite evolves.
 * Requirements: sufficient magicule and mastery of the catalog below. On success Nephilim is
 * forgotten (un-uniqued) and Seraphim granted.
 */
public class NephilimEvolutionHandler {
    /**
     * Fixed magicule amount passed to isOutOfEnergy; unlike the artisan evolution's cost it is not
     * read from a config.
     */
    private static final double EVOLVE_MP = 150_000.0;

    /**
     * Pairs a skill's registry id with a readable label; the mastery loop below reads only the id.
     */
    private record Prereq(ResourceLocation id, String label) {}

    /**
     * Stays null until prereqs() first runs, so the registry suppliers are not read when the class
     * loads.
     */
    private static List<Prereq> prereqs;

    private static List<Prereq> prereqs() {
        if (prereqs == null) {
            // Catalog order only decides which missing skill stops the loop first; any one absent
            // or unmastered entry rejects the evolution.
            prereqs = List.of(
                    new Prereq(ExtraSkills.FLAME_DOMINATION.get().getRegistryName(), "Flame Domination"),
                    new Prereq(ExtraSkills.MAGIC_LIGHT_TRANSFORM.get().getRegistryName(), "Magic Light Transform"),
                    new Prereq(AspectualMagics.EXPLOSION.get().getRegistryName(), "Explosion"),
                    new Prereq(ExtraSkills.MAGIC_FLAME_TRANSFORM.get().getRegistryName(), "Magic Flame Transform"),
                    new Prereq(IntrinsicSkills.LIGHT_TRANSFORM.get().getRegistryName(), "Light Transform"),
                    new Prereq(ExtraSkills.DEMON_LORD_HAKI.get().getRegistryName(), "Demon Lord Haki"),
                    new Prereq(ExtraSkills.HERO_HAKI.get().getRegistryName(), "Hero Haki")
            );
        }
        return prereqs;
    }

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        // Throttles the whole check to one pass per 20 ticks; at tickCount 60 it runs, at 61 it
        // returns.
        if (player.tickCount % 20 != 0) return;

        ResourceLocation seraphimId = ModContent.SERAPHIM.get().getRegistryName();
        if (seraphimId == null) return;

        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        // Owning Seraphim already ends the check, so the swap below cannot repeat on later passes
        // once it has been granted.
        if (skills.getSkill(seraphimId).isPresent()) return;

        ResourceLocation nephilimId = ModContent.NEPHILIM.get().getRegistryName();
        if (nephilimId == null) return;
        ManasSkillInstance nephilim = skills.getSkill(nephilimId).orElse(null);
        // Nephilim itself must be both owned and mastered; holding it unmastered is treated the
        // same as not holding it.
        if (nephilim == null || !nephilim.isMastered(player)) return;

        for (Prereq p : prereqs()) {
            ManasSkillInstance owned = skills.getSkill(p.id()).orElse(null);
            // Returns at the first failure, so a player who has mastered six of the seven but
            // holds Hero Haki unmastered does not evolve.
            if (owned == null || !owned.isMastered(player)) return;
        }

        // prerequisite mana check with an explicit amount
        if (EnergyHelper.isOutOfEnergy(player, 0.0, EVOLVE_MP)) return;

        // Nephilim is forgotten and removed from unique storage before Seraphim is granted, so the
        // player never holds both after this call.
        skills.forgetSkill(nephilimId, null);
        TensuraStorages.getUniqueStorageFrom(level.getServer().overworld()).removeSkill(nephilimId);
        RerollManager.grantBypassing(player, ModContent.SERAPHIM.get());
        // The 0.5 pitch plays the activation sound lower than the 0.8 used for the artisan
        // evolution.
        player.playNotifySound(TensuraSoundEvents.BUFF_ACTIVATE.get(), SoundSource.PLAYERS, 1.0F, 0.5F);
        player.displayClientMessage(Component.translatable("tensura_minesura.seraphim.evolved",
                ModContent.SERAPHIM.get().getName()).withStyle(ChatFormatting.LIGHT_PURPLE), false);
    }
}
