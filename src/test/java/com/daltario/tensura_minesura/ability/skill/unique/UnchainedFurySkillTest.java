/*
 * Tests unchained_fury: the bite that poisons and frightens wounded prey, the howl, the Hunting
 * Surge dash, and the passives it grants from ability slot 0, including Feral stacks counted in
 * the skill's tag. Damage is compared through afterEpReduction because the foe is given 1000
 * energy. After each cast p is stopped and moved back 4 blocks in front of the foe, so the next
 * cast starts from the same spot.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class UnchainedFurySkillTest {

    @AfterEach
    void logout() {
        UniqueSkillRig.logoutAll();
    }

    @Test
    void biteHowlAndHuntingSurge() {
        ServerPlayer p = UniqueSkillRig.player("p3fenrir", 20000);
        Game.run("learn unchained_fury");
        ManasSkillInstance fury = UniqueSkillRig.skill(p, "unchained_fury");
        // With nothing in reach, the bite does not fire and spends no magicules.
        Game.run("press unchained_fury 0");
        assertEquals(20000, UniqueSkillRig.magicule(p), "no prey in reach: no bite");

        LivingEntity foe = UniqueSkillRig.sturdyTarget(4);
        // The foe's 1000 energy makes each hit on it subject to the EP reduction that
        // afterEpReduction works out.
        UniqueSkillRig.energy(foe, 1000);
        UniqueSkillRig.energy(p, 20000);
        Game.run("press unchained_fury 0");
        assertEquals(500 - UniqueSkillRig.afterEpReduction(foe, 120), foe.getHealth(), 0.01, "120 darkness");
        assertEquals(3, foe.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.FATAL_POISON)).getAmplifier());
        assertFalse(foe.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.FEAR)), "still above half health");
        // The bite costs 2500 (20000 to 17500); at 500 health the foe is still above half, so no
        // Fear follows.
        assertEquals(17500, UniqueSkillRig.magicule(p));
        p.setDeltaMovement(0, 0, 0);
        // Zeroing velocity and moving p back to 4 blocks in front of the foe, facing +Z, undoes
        // any lunge, so the next cast is aimed at the foe.
        p.moveTo(foe.getX(), p.getY(), foe.getZ() - 4, 0, 0);

        // At 260 of 500 health the bite is expected to count as below half, which brings Fear at
        // amplifier 2 and removes 500 of the foe's 1000 magicules; the cooldown is reset first so
        // the bite can fire again.
        foe.setHealth(260);
        foe.invulnerableTime = 0;
        fury.setCoolDown(0, 0);
        Game.run("press unchained_fury 0");
        assertEquals(260 - UniqueSkillRig.afterEpReduction(foe, 120), foe.getHealth(), 0.01);
        assertEquals(2, foe.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.FEAR)).getAmplifier(), "below half: Fear");
        assertEquals(500, UniqueSkillRig.magicule(foe), 0.01, "and 500 MP torn away");
        p.setDeltaMovement(0, 0, 0);
        p.moveTo(foe.getX(), p.getY(), foe.getZ() - 4, 0, 0);

        LivingEntity far = UniqueSkillRig.sturdyTarget(14);
        // The howl reaches the target 14 blocks out, inside its 15-block radius; the two casts
        // since 17500 leave 11000.
        Game.run("press unchained_fury 1");
        assertEquals(2, far.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.FEAR)).getAmplifier(), "a howl 15 blocks wide");
        assertTrue(far.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.ANTI_SKILL)));
        assertEquals(11000, UniqueSkillRig.magicule(p));

        foe.setHealth(500);
        foe.invulnerableTime = 0;
        // A 20-tick charge hits only the first entity in its path: the foe, reset to 500, takes 95
        // reduced by EP, and the target at 14 is untouched. The surge costs 2000 (11000 to 9000).
        String out = Game.run("press unchained_fury 2 20");
        assertTrue(out.contains("Hunting Surge"), "the charge bar");
        assertEquals(500 - UniqueSkillRig.afterEpReduction(foe, 95), foe.getHealth(), 0.01, "the surge's 95 darkness to the first in its path");
        assertEquals(500, far.getHealth(), 0.01, "only the first");
        assertEquals(9000, UniqueSkillRig.magicule(p));
        p.setDeltaMovement(0, 0, 0);
    }

    @Test
    void wolfSpeedAndFeralStacks() {
        ServerPlayer p = UniqueSkillRig.player("p3fenrir2", 100);
        Game.run("learn unchained_fury");
        UniqueSkillRig.slot(p, "unchained_fury", 0);
        Game.run("tick");
        assertEquals(1, p.getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier());
        assertEquals(1, p.getEffect(MobEffects.DIG_SPEED).getAmplifier());

        LivingEntity foe = UniqueSkillRig.sturdyTarget(2);
        // From the slot, p's darkness damage is multiplied by 1.35, so 10 becomes 13.5 and the foe
        // is left with 486.5.
        foe.hurt(p.damageSources().source(io.github.manasmods.tensura.damage.TensuraDamageTypes.DARKNESS_ELEMENTAL, p), 10);
        assertEquals(486.5, foe.getHealth(), 0.01, "darkness dealt x1.35");

        Game.run("toggle unchained_fury");
        ManasSkillInstance fury = UniqueSkillRig.skill(p, "unchained_fury");
        // With the toggle on, the first two hits raise feralStacks to 1 and 2, and the third
        // spends them, back to 0.
        int[] expected = {1, 2, 0};
        for (int i = 0; i < 3; i++) {
            // Clearing invulnerableTime before each hit keeps any hit from being ignored during
            // the damage cooldown.
            foe.invulnerableTime = 0;
            Game.run("hurt 10 " + foe.getId());
            assertEquals(expected[i], fury.getOrCreateTag().getInt("feralStacks"), "stacks 1, 2, then the third hit spends them");
        }

        // Emptying slot 0 must remove Speed by the next tick.
        UniqueSkillRig.slot(p, null, 0);
        Game.run("tick");
        assertFalse(p.hasEffect(MobEffects.MOVEMENT_SPEED), "unslotted: no wolf speed");
    }
}
