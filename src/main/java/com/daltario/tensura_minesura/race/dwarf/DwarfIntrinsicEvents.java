/*
 * Grants or removes the two dwarf skills on the server, checking each player every 40th tick. Each
 * check compares the player's current race with the dwarf forms and what skills they hold. A
 * persistent-data flag records when Artisan Echo was granted here. Echo is only removed when that
 * flag is set, so an Echo gained some other way survives leaving the line.
 */
package com.daltario.tensura_minesura.race.dwarf;

import com.daltario.tensura_minesura.ModContent;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.SkillHelper;

import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Keeps the dwarf racial skills tied to the race itself: every form of the
 * dwarf line gets Dwarf Forgemaster + Artisan Echo, and players outside the
 * line lose them again. Artisan Echo is only taken away when it was granted
 * here.
 */
public class DwarfIntrinsicEvents {

    /**
     * A race counts as dwarf when the simple class name of its race object is one of these. A
     * player with no race maps to "", which never matches.
     */
    private static final Set<String> DWARF_RACES = Set.of(
            "DwarfRace", "EnlightenedDwarfRace", "DwarfSaintRace", "DivineDwarfRace");

    private static final ResourceLocation FORGE_ID = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "dwarf_forgemaster");
    private static final ResourceLocation ECHO_ID = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "artisan_echo");
    private static final String PD_ECHO_FROM_DWARF = "ArtisanEchoFromDwarfRace";

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // The skill checks run only on the server side.
        if (player.level().isClientSide()) return;
        // The check is throttled to one run per 40 ticks, so a change of race takes up to 39 ticks
        // to be noticed.
        if (player.tickCount % 40 != 0) return;

        boolean isDwarf = DWARF_RACES.contains(RaceAPI.getRaceFrom(player).getRace()
                .map(instance -> instance.getRace().getClass().getSimpleName()).orElse(""));

        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        boolean hasForge = skills.getSkill(FORGE_ID).isPresent();
        boolean hasEcho = skills.getSkill(ECHO_ID).isPresent();

        if (isDwarf) {
            if (!hasForge) {
                SkillHelper.learnSkill(player, ModContent.DWARF_FORGEMASTER.get());
            }
            if (!hasEcho) {
                SkillHelper.learnSkill(player, ModContent.ARTISAN_ECHO.get());
                // The flag is set only when this handler teaches Echo, not when the player already
                // had it.
                player.getPersistentData().putBoolean(PD_ECHO_FROM_DWARF, true);
            }
        } else {
            if (hasForge) {
                // Forgemaster is removed whatever its source, unlike Echo.
                skills.forgetSkill(FORGE_ID, Component.empty());
            }
            // Echo is removed and the flag cleared together, so a later return to the dwarf line
            // grants and flags Echo again.
            if (hasEcho && player.getPersistentData().getBoolean(PD_ECHO_FROM_DWARF)) {
                skills.forgetSkill(ECHO_ID, Component.empty());
                player.getPersistentData().putBoolean(PD_ECHO_FROM_DWARF, false);
            }
        }
    }
}
