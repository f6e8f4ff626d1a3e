/*
 * Exercises the Windcaller unique skill: a wind blade projectile, a held forward flight, Wind
 * Protection, and the passives that come with holding the skill. The first test traces magicule
 * from 10000 through each mode's cost and shows that a press during cooldown costs nothing. The
 * second test checks a one-time grant of Mana Manipulation with its message, immunity to fall
 * damage while slotted, and extra wind and magic damage.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WindcallerSkillTest {

    @AfterEach
    void logout() {
        UniqueSkillRig.logoutAll();
    }

    @Test
    void bladeFlightAndProtection() {
        ServerPlayer p = UniqueSkillRig.player("p3wind", 10000);
        Game.run("learn windcaller");
        LivingEntity foe = UniqueSkillRig.sturdyTarget(6);
        // The 5 ticks give the blade time to fly and hit; the foe's health is expected to start at
        // 500, so a 45-damage blade leaves 455.
        Game.run("press windcaller 0", "tick 5");
        assertEquals(455, foe.getHealth(), 0.01, "a 45-damage wind blade");
        // The blade cost 300 of the starting 10000.
        assertEquals(9700, UniqueSkillRig.magicule(p));
        Game.run("press windcaller 0");
        assertEquals(9700, UniqueSkillRig.magicule(p), "on cooldown");

        double z = p.getZ();
        // A 10-tick hold at 30 MP a tick costs 300, leaving 9400.
        Game.run("press windcaller 1 10");
        assertTrue(p.getZ() > z + 8, "Sylph's Grace carries the caster forward: " + (p.getZ() - z));
        assertEquals(9700 - 10 * 30, UniqueSkillRig.magicule(p), 0.01, "30 MP a tick");
        assertFalse(p.isNoGravity());
        // Velocity is zeroed so that momentum from the flight does not carry into the next step.
        p.setDeltaMovement(0, 0, 0);

        Game.run("press windcaller 2");
        assertTrue(p.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.WIND_PROTECTION)));
        // Mode 2 is expected to cost 400 on top of the earlier 9400.
        assertEquals(9400 - 400, UniqueSkillRig.magicule(p), 0.01);
        assertEquals(15, UniqueSkillRig.skill(p, "windcaller").getCoolDown(2));
    }

    @Test
    void holdersAreTaughtManaManipulationAndFallSoftly() {
        ServerPlayer p = UniqueSkillRig.player("p3wind2", 100);
        Game.run("learn windcaller");
        // Forty ticks let the passive grant Mana Manipulation; the returned output is searched for
        // the grant's message key.
        String out = Game.run("tick 40");
        assertTrue(SkillAPI.getSkillsFrom(p).getSkill(ExtraSkills.MANA_MANIPULATION.get()).isPresent());
        assertTrue(out.contains("tensura_minesura.windcaller.granted"), out);
        out = Game.run("tick 40");
        assertFalse(out.contains("windcaller.granted"), "only once");

        UniqueSkillRig.slot(p, "windcaller", 0);
        // A 10-point fall hit is expected to leave the holder at full health.
        p.hurt(p.damageSources().fall(), 10);
        assertEquals(20, p.getHealth(), 0.01, "no fall damage");
        LivingEntity foe = UniqueSkillRig.sturdyTarget(2);
        foe.hurt(p.damageSources().source(TensuraDamageTypes.WIND_ELEMENTAL, p), 10);
        // 10 wind damage times 1.3 is 13, so 500 drops to 487.
        assertEquals(487, foe.getHealth(), 0.01, "wind dealt x1.3");
        // Frames are reset so that the second hit is not absorbed.
        foe.invulnerableTime = 0;
        foe.hurt(p.damageSources().source(TensuraDamageTypes.MAGIC_GENERIC, p), 10);
        // 10 magic damage times 1.2 is 12, so 487 drops to 475.
        assertEquals(475, foe.getHealth(), 0.01, "other non-physical x1.2");
    }
}
