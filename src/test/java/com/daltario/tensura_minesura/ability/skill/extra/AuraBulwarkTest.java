/*
 * Takes aura_bulwark from unlock to use. Killing a spawned Ifrit, eating an Enchanted Silver Apple
 * and mastering Diamond Path must together teach the skill. Pressing it then fills a shield pool
 * held in persistent data under MinesuraAuraBulwark and mirrored in AuraBulwarkClient.points.
 * Soaked damage is paid for at 20 aura a point, and the later steps cover the bulwark breaking,
 * the 10-second cooldown, a sneaking cast on another player, and recasting while it is up.
 */
package com.daltario.tensura_minesura.ability.skill.extra;

import static com.daltario.tensura_minesura.ability.skill.ultimate.SkillArena.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.client.AuraBulwarkClient;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** aura-bulwark: learned from an Ifrit kill, an Enchanted Silver Apple and a mastered Diamond Path; soaks damage for aura. */
class AuraBulwarkTest {

    /**
     * Reads the pool straight from persistent data. CompoundTag.getFloat gives 0 when the key is
     * absent, so "no bulwark" and "broken" both read 0.
     */
    private static float pool(ServerPlayer p) {
        return p.getPersistentData().getFloat("MinesuraAuraBulwark");
    }

    @Test
    void learnedFromItsThreeDeedsThenSoaksHitsForAura() {
        ServerPlayer p = player("p5_bulwark", 7500.5, 5000.5);
        String spawned = Game.run("spawn tensura:ifrit 7502.5 65 5000.5");
        int ifrit = Integer.parseInt(spawned.replaceAll("(?s).*spawned #(\\d+).*", "$1"));
        // A 1000-point hit on the Ifrit is the kill, and the apple is eaten over the 40 ticks
        // after use.
        Game.run("hurt 1000 " + ifrit, "give tensura:enchanted_silver_apple", "use", "tick 40");
        assertTrue(p.getMainHandItem().isEmpty(), "the apple was eaten");
        assertFalse(SkillAPI.getSkillsFrom(p).getSkill(id("aura_bulwark")).isPresent(), "Diamond Path is not mastered yet");

        Game.run("learn tensura:diamond_path");
        ManasSkillInstance path = instance(p, "tensura:diamond_path");
        // Setting mastery to the maximum completes the third deed, and the next 40 ticks must
        // produce the learned message.
        path.setMastery(path.getMaxMastery());
        String out = Game.run("tick 40");
        assertTrue(out.contains("[to p5_bulwark] tensura_minesura.aura_bulwark.learned"), out);

        // Aura to pay with, but no EP (so the EP damage reduction stays out of the sums).
        EnergyHelper.setMaxAura(p, 0);
        EnergyHelper.setMaxMagicule(p, 0);
        io.github.manasmods.tensura.storage.TensuraStorages.getExistenceFrom(p).setAura(10_000);
        Game.run("press aura_bulwark");
        // Max health 20 × 1.5 gives 30 points.
        assertEquals(20 * 1.5, pool(p), 0.001, "a pool of 1.5 x max health");
        assertEquals(30, AuraBulwarkClient.points, 0.001, "synced to the client");
        assertEquals(10, instance(p, "aura_bulwark").getCoolDown(0));

        Game.run("hurt 10");
        assertEquals(20, p.getHealth(), 0.001, "a hit within the pool is soaked");
        // 10 soaked points at 20 aura each: 10,000 − 200 = 9,800.
        assertEquals(10_000 - 10 * 20, ap(p), 0.01, "for 20 aura a point");

        Game.run("tick 20", "hurt 40");
        // With 30 in the pool, a 40-point hit lets 10 through, taking health from 20 to 10. The 30
        // soaked points cost 600 aura: 9,800 − 600 = 9,200.
        assertEquals(10, p.getHealth(), 0.001, "a hit over the pool: the overflow (40 - 30) gets through");
        assertEquals(9_800 - 30 * 20, ap(p), 0.01);
        assertEquals(0, pool(p), "and the bulwark breaks");
        assertEquals(0, AuraBulwarkClient.points, 0.001);

        ServerPlayer other = player("p5_bulwark_o", 7502.5, 5000.5);
        // The 20 ticks already passed plus these 180 make 200 ticks, the full 10 seconds.
        Game.run("as p5_bulwark", "tick 180"); // past the 10 s cooldown
        look(p, other, other.getEyeHeight());
        p.setShiftKeyDown(true);
        out = Game.run("press aura_bulwark");
        p.setShiftKeyDown(false);
        // The other player is not an ally, so the sneaking cast fails and that player's pool stays
        // at 0.
        assertTrue(out.contains("tensura.ability.activation_failed"), "a sneaking cast on a non-ally fails: " + out);
        assertEquals(0, pool(other));

        Game.run("press aura_bulwark");
        assertEquals(30, pool(p), 0.001);
        // The cast just made started the cooldown again, so a second press is refused and the pool
        // keeps its 30.
        assertTrue(Game.run("press aura_bulwark").contains("cannot press aura_bulwark"), "not during its cooldown");
        assertEquals(30, pool(p), 0.001);
        // After 200 more ticks the cooldown is over, and pressing while the pool still holds 30
        // breaks it instead of refilling it.
        Game.run("tick 200", "press aura_bulwark");
        assertEquals(0, pool(p), "casting while it is up breaks it");
        leave("p5_bulwark", "p5_bulwark_o");
    }
}
