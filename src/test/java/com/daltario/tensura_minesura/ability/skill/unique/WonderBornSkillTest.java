/*
 * Exercises the Wonder Born unique skill, whose soul stacks live under the WonderBornStacks key in
 * the player's persistent data. Stacks build over time while the skill is slotted and toggled.
 * Mode 0 either spends them as a darkness cone or, while sneaking, turns them into a magic barrier
 * and keeps them. Mode 1 cleanses and grants speed and fear immunity, and mode 2 starts a Fury
 * that drains health and is refreshed by kills. The last test repeats empowered kills until the
 * victim's skill is learned once, then checks the adapt wait time.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.registry.effect.ModEffects;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.skill.CommonSkills;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WonderBornSkillTest {

    /**
     * Reads the stack count straight from persistent data; a missing key reads as 0.
     */
    private static int stacks(ServerPlayer p) {
        return p.getPersistentData().getInt("WonderBornStacks");
    }

    @AfterEach
    void logout() {
        UniqueSkillRig.logoutAll();
    }

    @Test
    void soulStacksShedInAConeOrHarden() {
        ServerPlayer p = UniqueSkillRig.player("p3mirage", 10000);
        Game.run("learn wonder_born");
        // Before any stack exists, mode 0 only answers with the no_stacks message.
        String out = Game.run("press wonder_born 0");
        assertTrue(out.contains("tensura_minesura.wonder_born.no_stacks"), out);

        UniqueSkillRig.slot(p, "wonder_born", 0);
        // 280 ticks is two 140-tick intervals, so two stacks are expected.
        Game.run("toggle wonder_born", "tick 280");
        assertEquals(2, stacks(p), "a soul stack every 140 ticks while slotted and toggled");
        // Checks the client-side particle engine, so this test needs a client Minecraft instance
        // in the same process.
        assertTrue(net.minecraft.client.Minecraft.getInstance().particleEngine.getParticles().stream()
                .anyMatch(net.minecraft.client.particle.SoulParticle.class::isInstance), "the orbiting souls reach the client's wonder_soul provider");
        assertEquals(10, p.getAttribute(Attributes.ARMOR).getValue(), 0.01, "Elder Blood armor");

        LivingEntity foe = UniqueSkillRig.sturdyTarget(5);
        LivingEntity behind = UniqueSkillRig.sturdyTarget(-5);
        Game.run("press wonder_born 0");
        // Two stacks at 100 darkness each take 200, so 500 becomes 300.
        assertEquals(300, foe.getHealth(), 0.01, "100 darkness per stack, in a cone ahead");
        assertTrue(foe.isOnFire());
        assertEquals(500, behind.getHealth(), 0.01, "not behind");
        assertEquals(0, stacks(p));
        assertEquals(0, p.getAttribute(Attributes.ARMOR).getValue(), 0.01, "the shell is shed for a while");
        // Spending the stacks cost 1000 of the 10000.
        assertEquals(9000, UniqueSkillRig.magicule(p));

        // Three stacks are forced and the mode 0 cooldown is cleared, so the sneaking variant can
        // be pressed at once.
        p.getPersistentData().putInt("WonderBornStacks", 3);
        UniqueSkillRig.skill(p, "wonder_born").setCoolDown(0, 0);
        p.setShiftKeyDown(true);
        Game.run("press wonder_born 0");
        p.setShiftKeyDown(false);
        MobEffectInstance barrier = p.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_BARRIER));
        // Three stacks give amplifier 2, that is stacks minus 1.
        assertEquals(2, barrier.getAmplifier(), "sneaking: a barrier of stacks - 1");
        assertEquals(3, stacks(p), "that keeps the stacks");

        p.addEffect(new MobEffectInstance(MobEffects.POISON, 200));
        Game.run("press wonder_born 1");
        assertFalse(p.hasEffect(MobEffects.POISON), "First Instinct cleanses");
        assertEquals(2, p.getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier());
        // Fear is applied after First Instinct and must not stick.
        p.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FEAR), 100));
        assertFalse(p.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.FEAR)), "fearless");
    }

    @Test
    void unshedFuryBurnsTheBodyAndKillsFeedIt() {
        ServerPlayer p = UniqueSkillRig.player("p3mirage2", 60000);
        Game.run("learn wonder_born");
        Game.run("press wonder_born 2");
        // The player starts with 60000, so Fury is expected to cost 50000.
        assertEquals(10000, UniqueSkillRig.magicule(p));
        long until = p.getPersistentData().getLong("WonderBornFuryUntil");
        assertTrue(until > p.level().getGameTime());
        Game.run("tick 20");
        assertNotNull(p.getAttribute(Attributes.ATTACK_DAMAGE).getModifier(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "wonder_fury_attack")));
        assertTrue(p.hasEffect(ModEffects.UNSHED_FURY));
        // Expected health is 20 × 0.95 × 0.95 = 18.05, with a tolerance of 1.1.
        assertEquals(20 * 0.95 * 0.95, p.getHealth(), 1.1, "5% of max health a second");

        LivingEntity prey = UniqueSkillRig.target(2);
        UniqueSkillRig.energy(prey, 0);
        Game.run("tick 40", "hurt 1000 " + prey.getId());
        // The kill should move WonderBornFuryUntil to 600 ticks after the current game time, give
        // or take one tick.
        assertEquals(p.level().getGameTime() + 600 - 1, p.getPersistentData().getLong("WonderBornFuryUntil"), 1, "a kill refreshes Fury");
    }

    @Test
    void empoweredKillsMayTeachTheVictimsSkill() {
        ServerPlayer p = UniqueSkillRig.player("p3mirage3", 1000);
        Game.run("learn wonder_born");
        UniqueSkillRig.slot(p, "wonder_born", 0);
        boolean adapted = false;
        // Each attempt has a 40% chance, so all 30 attempts fail with probability 0.6^30, about
        // 2.2e-7; the loop stops at the first adaptation.
        for (int i = 0; i < 30 && !adapted; i++) {
            LivingEntity victim = UniqueSkillRig.target(2);
            UniqueSkillRig.energy(victim, 0);
            SkillAPI.getSkillsFrom(victim).learnSkill(CommonSkills.POISON.get());
            // Each new victim knows Poison, and each attempt gets exactly one stack, so every hit
            // is empowered.
            p.getPersistentData().putInt("WonderBornStacks", 1);
            String out = Game.run("hurt 100 " + victim.getId());
            assertEquals(0, stacks(p), "the empowered hit spends a stack");
            adapted = out.contains("tensura_minesura.wonder_born.adapted");
        }
        assertTrue(adapted, "a 40% chance on an empowered kill");
        assertTrue(SkillAPI.getSkillsFrom(p).getSkill(CommonSkills.POISON.get()).isPresent());
        assertTrue(p.getPersistentData().getLong("WonderBornAdaptReadyAt") > p.level().getGameTime(), "then 2 minutes to wait");
    }
}
