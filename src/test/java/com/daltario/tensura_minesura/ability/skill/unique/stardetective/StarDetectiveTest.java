/*
 * Tests the Star Detective skill's pressed modes and passives, its toggled concealment, and the
 * knowledge it gains from skills used nearby, all through the Game harness. detective() logs a
 * player in, teaches it the skill, places it at a test-specific x and returns it. Other players
 * are logged in as needed, and since Game.MAIN.player follows the latest login, the detective is
 * kept in its own variable.
 */
package com.daltario.tensura_minesura.ability.skill.unique.stardetective;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.subclass.IRefining;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.util.AttributeHelper;

import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class StarDetectiveTest {
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "star_detective");

    private static ServerPlayer detective(String name, double x) {
        Game.run("login " + name, "learn star_detective");
        ServerPlayer p = Game.MAIN.player;
        p.moveTo(x, 65, 0.5, 0, 0);
        return p;
    }

    @Test
    void predictiveDeductionForgeryAndPassives() {
        ServerPlayer p = detective("p4sd_modes", 456000.5);
        ManasSkillInstance skill = SkillAPI.getSkillsFrom(p).getSkill(ID).orElseThrow();
        // Mode 0 flips Predictive Deduction. When active it gives analysis level 1 over radius 25;
        // when inactive the level drops back to 0.
        String out = Game.run("press star_detective 0");
        assertTrue(out.contains("Predictive Deduction §aACTIVE"), out);
        assertEquals(1, AttributeHelper.getAnalysisLevel(p));
        assertEquals(25, AttributeHelper.getAnalysisRadius(p));
        out = Game.run("press star_detective 0");
        assertTrue(out.contains("Predictive Deduction §7INACTIVE"), out);
        assertEquals(0, AttributeHelper.getAnalysisLevel(p));

        // Mode 1, Forgery, opens the Refinement menu keyed by the player. The learning gain of 7
        // and the sd_resist_bypass resistance-degradation modifier of 1 are checked without any
        // press that enables them.
        Game.run("press star_detective 1");
        assertSame(skill, IRefining.OPEN_MENUS.get(p), "Forgery refines");
        assertEquals(7, p.getAttributeValue(TensuraAttributes.ABILITY_LEARNING_GAIN), 1e-9);
        assertEquals(1, p.getAttribute(TensuraAttributes.RESISTANCE_DEGRADATION).getModifier(
                ResourceLocation.fromNamespaceAndPath("tensura_minesura", "sd_resist_bypass")).amount(), 1e-9);
        Game.run("logout");
    }

    @Test
    void privateInvestigatorConcealsAndFakesALeaveForOrdinaryPlayers() {
        Game.run("login p4sd_watcher");
        ServerPlayer watcher = Game.MAIN.player;
        // The watcher stands 5 blocks from the detective along z.
        watcher.moveTo(456100.5, 65, 5.5, 0, 0);
        ServerPlayer p = detective("p4sd_hidden", 456100.5);
        // The sent-packet count is noted before each toggle so that only packets sent after it are
        // searched.
        int before = watcher.connection.getSentPackets().size();

        // Turning the toggle on sends the watcher a faked leave message, but not the operator
        // account Dev. It also applies Presence Concealment with amplifier 2 and sends the watcher
        // a tab-list removal holding the detective's UUID.
        String out = Game.run("toggle star_detective");
        assertTrue(out.contains("Private Investigator §aACTIVE"), out);
        assertTrue(out.contains("[to p4sd_watcher] multiplayer.player.left"), out);
        assertFalse(out.contains("[to Dev] multiplayer.player.left"), "operators see through it");
        assertEquals(2, p.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT)).getAmplifier());
        assertTrue(watcher.connection.getSentPackets().subList(before, watcher.connection.getSentPackets().size()).stream()
                .anyMatch(pk -> pk instanceof ClientboundPlayerInfoRemovePacket r && r.profileIds().contains(p.getUUID())), "off the tab list");

        Game.run("tick 200");
        assertNotNull(p.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT)), "kept up while on");

        before = watcher.connection.getSentPackets().size();
        // Turning it off sends a faked join message, removes the effect and puts the detective
        // back on the watcher's tab list.
        out = Game.run("toggle star_detective");
        assertTrue(out.contains("[to p4sd_watcher] multiplayer.player.joined"), out);
        assertNull(p.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT)));
        assertTrue(watcher.connection.getSentPackets().subList(before, watcher.connection.getSentPackets().size()).stream()
                .anyMatch(pk -> pk instanceof ClientboundPlayerInfoUpdatePacket u && u.players().contains(p)), "back on the tab list");
        Game.run("logout", "as p4sd_watcher", "logout");
    }

    @Test
    void skillsUsedNearbyTeachTheDetectiveButUniquesDoNot() {
        ServerPlayer p = detective("p4sd_evidence", 456200.5);
        // The suspect stands 10 blocks from the detective and is now Game.MAIN.player, so the
        // presses below come from it.
        Game.run("login p4sd_suspect", "learn tensura:flame_domination", "learn cryofulgur");
        Game.MAIN.player.moveTo(456210.5, 65, 0.5, 0, 0);
        ResourceLocation flame = ResourceLocation.parse("tensura:flame_domination");

        // Two uses of a non-unique skill give 2 knowledge each, 4 in total. Using the unique
        // cryofulgur gives none.
        Game.run("press tensura:flame_domination", "press tensura:flame_domination");
        assertEquals(4, StarDetectiveSkill.getKnowledge(p, flame), "2 per use");
        Game.run("press cryofulgur 1");
        assertEquals(0, StarDetectiveSkill.getKnowledge(p, ResourceLocation.parse("tensura_minesura:cryofulgur")), "not from uniques");

        // At 30 blocks away a use teaches nothing, so knowledge stays at 4.
        Game.MAIN.player.moveTo(456230.5, 65, 0.5, 0, 0);
        Game.run("press tensura:flame_domination");
        assertEquals(4, StarDetectiveSkill.getKnowledge(p, flame), "beyond 15 blocks");
        Game.MAIN.player.moveTo(456210.5, 65, 0.5, 0, 0);
        // 60 more uses would add 120, making 124, but knowledge stops at 100.
        for (int i = 0; i < 60; i++) Game.run("press tensura:flame_domination");
        assertEquals(100, StarDetectiveSkill.getKnowledge(p, flame), "capped at 100");
        Game.run("logout", "as p4sd_evidence", "logout");
    }
}
