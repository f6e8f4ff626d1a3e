/*
 * Exercises the stormforged_hammer skill through Game commands: its three active slots, the
 * lightning multipliers it applies from an ability slot, and the toggled buff that spends
 * magicules each second. Targets are 500-health, zero-EP entities spawned ahead of the eyes, so
 * damage reads straight off their health. Order matters in the first test, because the Fusion
 * Bolt's paralysis is expected only after a Stormcall. Each cast writes its name to the
 * lastAbility tag.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class StormforgedHammerSkillTest {

    @AfterEach
    void logout() {
        UniqueSkillRig.logoutAll();
    }

    @Test
    void boltStormcallAndFusionBolt() {
        ServerPlayer p = UniqueSkillRig.player("p3thor", 10000);
        Game.run("learn stormforged_hammer");
        ManasSkillInstance hammer = UniqueSkillRig.skill(p, "stormforged_hammer");
        LivingEntity far = UniqueSkillRig.sturdyTarget(30);
        LivingEntity farther = UniqueSkillRig.sturdyTarget(50);

        // The bolt lands where the look ends, on the first target 30 blocks out, so the one at 50
        // keeps 500; it costs 2000 magicules (10000 to 8000).
        Game.run("press stormforged_hammer 0", "tick");
        assertEquals(400, far.getHealth(), 0.01, "a 100-damage bolt where the look ends (30 blocks)");
        assertEquals(500, farther.getHealth(), 0.01);
        assertEquals("bolt_strike", hammer.getOrCreateTag().getString("lastAbility"));
        assertEquals(8000, UniqueSkillRig.magicule(p));

        // Stormcall reaches the target 50 blocks out and costs 3000 (8000 to 5000).
        Game.run("press stormforged_hammer 2", "tick");
        assertEquals(400, farther.getHealth(), 0.01, "black lightning 50 blocks out");
        assertEquals("stormcall", hammer.getOrCreateTag().getString("lastAbility"));
        assertEquals(5000, UniqueSkillRig.magicule(p));

        LivingEntity near = UniqueSkillRig.sturdyTarget(4);
        // A 10-tick hold is released before the 15-tick charge finishes, so nothing fires; a
        // 20-tick hold completes it for 500 (5000 to 4500).
        String out = Game.run("press stormforged_hammer 1 10");
        assertEquals(500, near.getHealth(), 0.01, "released before the 15-tick charge");
        out = Game.run("press stormforged_hammer 1 20");
        assertTrue(out.contains("Fusion Bolt"), "the charge bar");
        assertTrue(near.getHealth() <= 500 - 60 + 0.01, "60 lightning on the dash: " + near.getHealth());
        assertTrue(near.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS)), "after a Stormcall: paralysis");
        assertEquals("fusion_bolt", hammer.getOrCreateTag().getString("lastAbility"));
        assertEquals(4500, UniqueSkillRig.magicule(p));
        // Zeroing the velocity leaves p at rest after the dash.
        p.setDeltaMovement(0, 0, 0);
    }

    @Test
    void thunderGodInASlot() {
        ServerPlayer p = UniqueSkillRig.player("p3thor2", 1000);
        Game.run("learn stormforged_hammer");
        // The passive checks below run with the skill in ability slot 0.
        UniqueSkillRig.slot(p, "stormforged_hammer", 0);
        LivingEntity foe = UniqueSkillRig.sturdyTarget(2);
        // Lightning aimed at p is ignored, so p keeps 20 health; p's own lightning on the foe is
        // multiplied by 1.35, so 10 becomes 13.5 and the foe is left with 486.5.
        p.hurt(p.damageSources().source(TensuraDamageTypes.LIGHTNING_ELEMENTAL, foe), 10);
        assertEquals(20, p.getHealth(), 0.01, "lightning ignored");
        foe.hurt(p.damageSources().source(TensuraDamageTypes.LIGHTNING_ELEMENTAL, p), 10);
        assertEquals(486.5, foe.getHealth(), 0.01, "lightning dealt x1.35");

        // Toggled on, the skill grants Strength and drains 150 magicules a second, so 20 ticks
        // take 1000 to 850.
        Game.run("toggle stormforged_hammer", "tick 20");
        assertTrue(p.hasEffect(MobEffects.DAMAGE_BOOST));
        assertEquals(850, UniqueSkillRig.magicule(p), "150 MP a second");
        // With 100 magicules, less than the 150 a second costs, the next 20 ticks turn the toggle
        // off and remove Strength.
        TensuraStorages.getExistenceFrom(p).setMagicule(100);
        Game.run("tick 20");
        assertFalse(UniqueSkillRig.skill(p, "stormforged_hammer").isToggled());
        assertFalse(p.hasEffect(MobEffects.DAMAGE_BOOST));
    }
}
