/*
 * Tracks one pending race offer per player as a race id string in persistent data, where an empty
 * string means no offer. setPending records the id, getPending and hasPending read it, raceFor
 * turns it into a ManasRace and clear blanks it. The class also holds the pieces used when an
 * offer is made: the skill-loss warning text, an item tooltip, the clickable accept/reject chat
 * buttons, and stripNonUniqueSkills for removing skills on a race change.
 */
package com.daltario.tensura_minesura.core;

import com.daltario.tensura_minesura.ModContent;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Pending race offers, stored as a race id in the player's persistent data, plus the
 * shared helpers used when offering a race change.
 */
public final class RaceOffer {

    /**
     * Persistent-data key for the offer; renaming it leaves offers saved under the old key unseen.
     */
    public static final String PD_PENDING = "PendingRaceOffer";

    private RaceOffer() {}

    public static void setPending(Player player, String raceId) {
        // Overwrites any earlier offer, so a player holds at most one pending offer at a time.
        player.getPersistentData().putString(PD_PENDING, raceId);
    }

    public static String getPending(Player player) {
        // Returns "" rather than null when no offer was stored, which is what hasPending relies
        // on.
        return player.getPersistentData().getString(PD_PENDING);
    }

    public static boolean hasPending(Player player) {
        return !getPending(player).isEmpty();
    }

    public static void clear(Player player) {
        // Blanks the value instead of removing the key; hasPending treats a blank value and a
        // missing key the same way.
        player.getPersistentData().putString(PD_PENDING, "");
    }

    /** Maps a pending race id string to its race instance (null if unknown). */
    public static ManasRace raceFor(String id) {
        // For example, "tensura_minesura:jiangshi" yields ModContent.JIANGSHI_RACE.get(). Any
        // unlisted id, including "", yields null, so callers must check the result before using
        // the race.
        return switch (id) {
            case "tensura_minesura:lesser_soul" -> ModContent.LESSER_SOUL.get();
            case "tensura_minesura:chimera_larva" -> ModContent.LARVAL_CHIMERA.get();
            case "tensura_minesura:hollow_mimic" -> ModContent.HOLLOW_MIMIC.get();
            case "tensura_minesura:living_construct" -> ModContent.LIVING_CONSTRUCT.get();
            case "tensura_minesura:nightmare_sleeper" -> ModContent.SLEEPER.get();
            case "tensura_minesura:jiangshi" -> ModContent.JIANGSHI_RACE.get();
            case "tensura_minesura:cursed_race" -> ModContent.CURSED_RACE.get();
            default -> null;
        };
    }

    private static final ResourceLocation MYSTICISM_RESTRICTED =
            ResourceLocation.fromNamespaceAndPath("mysticism", "restricted");

    public static final String SKILL_LOSS_WARNING =
            "\u00a7c\u00a7lWARNING: \u00a7cAccepting will erase ALL your learned skills except Unique/Ultimate ones!";

    /** Forgets every learned skill that is not Unique/Ultimate, and the mysticism:restricted skill regardless of type. */
    public static void stripNonUniqueSkills(ServerPlayer sp) {
        try {
            SkillStorage skills = SkillAPI.getSkillsFrom(sp);
            // Collecting into a list before forgetting avoids changing the learned-skill
            // collection while it is being streamed.
            java.util.List<ManasSkillInstance> toForget = skills.getLearnedSkills().stream()
                    .filter(instance -> {
                        ManasSkill skill = instance.getSkill();
                        // Skills that are not Tensura Skill instances are always kept. Because
                        // this check comes first, mysticism:restricted is removed only when it is
                        // such a Skill.
                        if (!(skill instanceof Skill s)) return false;
                        return (s.getType() != Skill.SkillType.UNIQUE && s.getType() != Skill.SkillType.ULTIMATE)
                                || MYSTICISM_RESTRICTED.equals(instance.getSkill().getRegistryName());
                    })
                    .toList();
            // Any exception silently ends the removal: skills forgotten before it stay forgotten
            // and the rest are kept.
            for (ManasSkillInstance instance : toForget) {
                skills.forgetSkill(instance);
            }
        } catch (Exception ignored) {
        }
    }

    public static final Component RACE_CHANGE_TOOLTIP = Component.literal(
            "\u26A0 Consuming this will change your race.").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);

    /**
     * Sends a pair of clickable accept/reject buttons that run "/raceoffer accept" and
     * "/raceoffer reject" respectively.
     */
    public static void sendButtons(ServerPlayer sp, String acceptLabel, String acceptHover,
                                   String rejectLabel, String rejectHover) {
        // Each button carries a RUN_COMMAND click event, so clicking it makes the client send that
        // command as the player; the hover text shows on mouseover.
        Component accept = Component.literal(acceptLabel)
                .withStyle(s -> s.withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/raceoffer accept"))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal(acceptHover))));
        Component reject = Component.literal(rejectLabel)
                .withStyle(s -> s.withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/raceoffer reject"))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal(rejectHover))));
        // The leading and separating spaces lay out both buttons on a single system chat line.
        sp.sendSystemMessage(Component.literal("   ").append(accept).append("    ").append(reject));
    }
}
