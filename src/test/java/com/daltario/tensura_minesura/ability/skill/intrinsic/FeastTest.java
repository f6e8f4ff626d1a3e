/*
 * Tests the Feast meter and what it grants. The meter holds a value only under a Majin race, and
 * its capacity depends on the race: 100 for a Jiangshi, 250 after evolving, and 500 for a Wendigo.
 * It loses 1 each second and gains on direct hits. Attack, attack-speed and lifesteal bonuses grow
 * with how full it is. The second test opens the Hunger screen and checks that it picks up changes
 * made on the server.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic;

import static com.daltario.tensura_minesura.race.RaceRig.id;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.ability.skill.intrinsic.feast.Feast;
import com.daltario.tensura_minesura.race.RaceRig;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;

/** The Majin's Feast: how fed it is, what that gives, and the Hunger screen. */
class FeastTest {

    @Test
    void feastFeedsOnBitesDecaysAndEmpowers() {
        ServerPlayer p = RaceRig.join("p6feast", 22400.5);
        LivingEntity mob = RaceRig.mob(22402.5, 65, 0.5);
        // With no Majin race the setter leaves the meter at 0.
        Feast.setFed(p, 50);
        assertEquals(0, Feast.getFed(p), 1e-9, "no Majin race: nothing to fill");

        Game.run("race jiangshi");
        // Values above capacity are clamped, so 500 becomes 100.
        Feast.setFed(p, 500);
        assertEquals(100, Feast.getFed(p), 1e-9, "a Jiangshi holds 100");
        Feast.setFed(p, 50);
        // 50 of 100 is half fed, and one tick applies the boosts: +0.05 attack damage and +0.015
        // attack speed.
        Game.run("tick");
        assertEquals(0.05, p.getAttribute(Attributes.ATTACK_DAMAGE).getModifier(id("feast_attack")).amount(), 1e-9);
        assertEquals(0.015, p.getAttribute(Attributes.ATTACK_SPEED).getModifier(id("feast_attack_speed")).amount(), 1e-9);
        // Twenty ticks make one second, so the meter drops from 50 to 49.
        Game.run("tick 20");
        assertEquals(49, Feast.getFed(p), 1e-9, "decays 1 a second");

        p.setHealth(10);
        RaceRig.withoutEpReduction(() -> Game.run("hurt 10 " + mob.getId()));
        // 49 + 6 = 55.
        assertEquals(55, Feast.getFed(p), 1e-9, "a bite feeds 6");
        // Healing is 10 × 0.5 × 0.03 = 0.15 on top of 10. The tolerance covers the meter being
        // slightly off half full.
        assertEquals(10 + 10 * 0.5 * 0.03, p.getHealth(), 0.02, "lifesteal: 3 % of the hit at about half fed");
        // Magic damage from the player's own damage sources is not a bite, so the meter stays at
        // 55.
        mob.hurt(p.damageSources().magic(), 5);
        assertEquals(55, Feast.getFed(p), 1e-9, "only direct hits are bites");

        Feast.setFed(p, 0);
        Game.run("tick");
        assertNull(p.getAttribute(Attributes.ATTACK_DAMAGE).getModifier(id("feast_attack")), "starved: no boost");
        // Evolving from the Jiangshi raises the capacity, which the clamp at 250 shows.
        RaceRig.evolve(p);
        Feast.setFed(p, 1000);
        assertEquals(250, Feast.getFed(p), 1e-9, "an Aoyin holds 250");
        Game.run("logout");
    }

    @Test
    void feastScreenShowsAndRefreshesTheHunger() {
        ServerPlayer p = RaceRig.join("p6hunger", 22500.5);
        Game.run("race wendigo");
        Feast.setFed(p, 250);
        String out = Game.run("press feast", "screen");
        assertTrue(out.contains("[screen] FeastScreen opened"), out);
        // 250 of the Wendigo's 500 reads as 50 %, and the bonuses are shown as percentages.
        assertTrue(out.contains("§c§lWendigo") && out.contains("§f§l50%") && out.contains("§8250 / 500"), out);
        assertTrue(out.contains("§c+11% §7Attack") && out.contains("§e+4% §7Atk Speed   §a+4% §7Lifesteal"), out);

        Feast.setFed(p, 400);
        // Four ticks is the screen's refresh interval, so 400 of 500 now shows as 80 %.
        out = Game.run("tick 4", "screen");
        assertTrue(out.contains("§f§l80%"), "refreshed from the server every 4 ticks: " + out);
        // The test closes the screen by hand before logging out.
        Minecraft.getInstance().setScreen(null);
        Game.run("logout");
    }
}
