/*
 * Checks the three Aegis skills and how each is unlocked: Aegis Body by total damage taken, Aegis
 * Heart by the Hero of the Village advancement, and Aegis Last Spark by 1200 ticks spent at or
 * below 10 % health. It also checks the Trinity Resonance that applies when all three are toggled
 * on. Advancements are simulated by posting AdvancementEarnEvent on the NeoForge bus, while damage
 * and attacks go through Game.run commands.
 */
package com.daltario.tensura_minesura.ability.skill.extra;

import static com.daltario.tensura_minesura.ability.skill.ultimate.SkillArena.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;

import org.junit.jupiter.api.Test;

/** The three Aegis toggles, their unlocks and their Trinity Resonance. */
class AegisTest {

    private static boolean has(ServerPlayer p, String skill) {
        return SkillAPI.getSkillsFrom(p).getSkill(id(skill)).isPresent();
    }

    /**
     * Fires only the earn event, with a holder built from the parsed id. Nothing is granted
     * through the advancement tree itself.
     */
    private static void earn(ServerPlayer p, String advancement) {
        NeoForge.EVENT_BUS.post(new AdvancementEvent.AdvancementEarnEvent(p, new AdvancementHolder(ResourceLocation.parse(advancement))));
    }

    @Test
    void aegisBodyUnlockedByDamageTakenCutsDamage() {
        ServerPlayer p = player("p5_aegis_body", 8200.5, 5000.5);
        energy(p, 0);
        // Raising max health to 1024 lets each 1000-point hit land in full without killing, so
        // nineteen hits add 19,000 health of damage taken.
        p.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1024);
        for (int i = 0; i < 19; i++) {
            p.setHealth(1024);
            // Clearing the invulnerability frames before each hit keeps the second and later hits
            // from being ignored.
            p.invulnerableTime = 0;
            Game.run("hurt 1000");
        }
        p.invulnerableTime = 0;
        // After 19,000 damage the player stands at 24 health, so a 24-point hit kills, for 19,024
        // in total.
        Game.run("hurt 24", "respawn", "tick 100"); // the last 24 health: a death, and the statistic stays the player's
        // Respawning replaces the ServerPlayer object, so the reference is fetched again before
        // any further checks.
        p = Game.MAIN.player;
        assertFalse(has(p, "aegis_body"), "19024 health of damage taken");
        p.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1024);
        p.setHealth(1024);
        p.invulnerableTime = 0;
        String out = Game.run("hurt 1000", "tick 100");
        assertTrue(has(p, "aegis_body"), "20024 health of damage taken (the 200000 damage_taken statistic)");
        assertTrue(out.contains("You have acquired the Extra Skill: Aegis Body"), out);

        Game.run("toggle aegis_body", "tick 20");
        p.setHealth(1024);
        Game.run("hurt 100");
        // With the toggle on, a 100-point hit costs 90, which is 100 × 0.9.
        assertEquals(1024 - 90, p.getHealth(), 0.01, "toggled: 10 % less damage");
        leave("p5_aegis_body");
    }

    @Test
    void aegisHeartFromHeroOfTheVillageAndTheTrinityResonance() {
        ServerPlayer p = player("p5_aegis_heart", 8300.5, 5000.5);
        energy(p, 0);
        earn(p, "minecraft:story/mine_stone");
        assertFalse(has(p, "aegis_heart"), "another advancement does nothing");
        earn(p, "minecraft:adventure/hero_of_the_village");
        assertTrue(has(p, "aegis_heart"), "Hero of the Village");

        Game.run("toggle aegis_heart", "tick");
        // 20 max health plus 10 % is 22, and toggling off must bring back exactly 20, so the bonus
        // is removed rather than left behind.
        assertEquals(22, p.getMaxHealth(), 0.01, "toggled: +10 % max health");
        Game.run("toggle aegis_heart", "tick");
        assertEquals(20, p.getMaxHealth(), 0.01);

        Game.run("learn aegis_body", "learn aegis_last_spark", "toggle aegis_heart", "toggle aegis_body", "toggle aegis_last_spark", "tick 2");
        assertTrue(p.getPersistentData().getBoolean("AegisResonanceActive"), "all three toggled: Trinity Resonance");
        // 20 × 1.25 = 25. If Aegis Heart's own 10 % were added on top it would be 27, so the exact
        // value shows the bonuses do not stack.
        assertEquals(25, p.getMaxHealth(), 0.01, "resonance: +25 % max health");
        p.setHealth(25);
        Game.run("hurt 10");
        // A 10-point hit costs 8, which is 10 × 0.8. If Aegis Body's 10 % also applied the cost
        // would be 7.2.
        assertEquals(25 - 8, p.getHealth(), 0.01, "resonance: 20 % less damage");
        leave("p5_aegis_heart");
    }

    @Test
    void aegisLastSparkAfterAMinuteNearDeathHitsHarderWhenLow() {
        ServerPlayer t = dummy("p5_aegis_spark_t", 8401.5, 5000.5);
        ServerPlayer p = player("p5_aegis_spark", 8400.5, 5000.5);
        // 1.5 of 20 health is 7.5 %, under the 10 % line, and 600 ticks is half the required 1200.
        p.setHealth(1.5F);
        Game.run("tick 600");
        // 10 health is 50 %, which must clear the timer, so the later 1200 ticks are counted from
        // zero.
        p.setHealth(10);
        Game.run("tick");
        assertFalse(p.getPersistentData().contains("AegisLastSparkTimer"), "healed above 10 %: the count restarts");
        p.setHealth(1.5F);
        String out = Game.run("tick 1200");
        assertTrue(has(p, "aegis_last_spark"), "1200 ticks at or below 10 % health");
        assertTrue(out.contains("Aegis Last Spark"), out);

        Game.run("toggle aegis_last_spark", "tick");
        float fist = (float) p.getAttributeValue(Attributes.ATTACK_DAMAGE);
        // At 10 of 20 health, 50 %, the hit is plain. At 6, exactly 30 %, the bonus applies, which
        // shows the bound is inclusive.
        p.setHealth(10);
        Game.run("attack " + t.getId());
        assertEquals(fist, taken(t), 0.01, "above 30 % health: a plain hit");
        p.setHealth(6);
        Game.run("tick 20", "attack " + t.getId());
        // The expected total is the first plain hit plus the boosted second one, fist × 1.25.
        assertEquals(fist + fist * 1.25, taken(t), 0.01, "at or below 30 % health: x1.25");
        leave("p5_aegis_spark", "p5_aegis_spark_t");
    }
}
