/*
 * Exercises the World Serpent Coil unique skill, which teaches Poison Resistance when learned. The
 * first test runs three pressed modes, expecting the slotted ×1.35 damage bonus on the coil and
 * the breath. It tracks magicule down from 20000 through each mode's cost. The second test covers
 * the toggled Scaled Hide armor, water breathing, slowing of nearby foes, Poison stacking from
 * hits, and the shedding of poison at low health.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WorldSerpentCoilSkillTest {

    @AfterEach
    void logout() {
        UniqueSkillRig.logoutAll();
    }

    @Test
    void coilTideSurgeAndBreath() {
        ServerPlayer p = UniqueSkillRig.player("p3serpent", 20000);
        Game.run("learn world_serpent_coil");
        assertTrue(SkillAPI.getSkillsFrom(p).getSkill(ResistanceSkills.POISON_RESISTANCE.get()).isPresent(), "learning it teaches Poison Resistance");
        UniqueSkillRig.slot(p, "world_serpent_coil", 0);
        LivingEntity foe = UniqueSkillRig.sturdyTarget(4);

        // A 9-tick hold is charged three times at 60 MP, which is 180; one hit of 15 × 1.35 =
        // 20.25 lands before the frames block the rest.
        Game.run("press world_serpent_coil 0 9");
        assertEquals(500 - 15 * 1.35, foe.getHealth(), 0.01, "15 water (x1.35 slotted), then invulnerability frames");
        assertEquals(1, foe.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertTrue(foe.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.FEAR)), "Demon Lord Haki frightens the weaker");
        assertEquals(20000 - 3 * 60, UniqueSkillRig.magicule(p), 0.01, "60 MP every 4 ticks");
        assertEquals(12, UniqueSkillRig.skill(p, "world_serpent_coil").getCoolDown(0));

        // Frames are reset and the coil's slowness is removed, so the tide's own slowness can be
        // detected afresh.
        foe.invulnerableTime = 0;
        foe.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        float before = foe.getHealth();
        // The 5 ticks let the tide blade reach the foe.
        Game.run("press world_serpent_coil 1", "tick 5");
        assertEquals(before - 75, foe.getHealth(), 0.01, "a 75-damage tide blade");
        assertEquals(1, foe.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier(), "the tide slows");
        assertTrue(foe.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.BURDEN)), "and burdens");
        // After the 180 spent on the coil, the tide is expected to cost 5000.
        assertEquals(20000 - 180 - 5000, UniqueSkillRig.magicule(p), 0.01);

        foe.invulnerableTime = 0;
        before = foe.getHealth();
        Game.run("press world_serpent_coil 2", "tick 3");
        // 35 × 1.35 = 47.25 poison-breath damage is expected after three ticks.
        assertEquals(before - 35 * 1.35, foe.getHealth(), 0.01, "poisonous breath x1.35");
        // The breath is expected to cost 1500 on top of the 5180 already spent.
        assertEquals(20000 - 5180 - 1500, UniqueSkillRig.magicule(p), 0.01);
    }

    @Test
    void scaledHideAndVenomousHits() {
        ServerPlayer p = UniqueSkillRig.player("p3serpent2", 100);
        Game.run("learn world_serpent_coil", "toggle world_serpent_coil");
        // Armor is 10 while the toggle is on and 0 after it is turned off.
        assertEquals(10, p.getAttribute(Attributes.ARMOR).getValue(), 0.01, "Scaled Hide");
        UniqueSkillRig.slot(p, "world_serpent_coil", 0);
        LivingEntity foe = UniqueSkillRig.sturdyTarget(3);
        // One tick lets the passives apply water breathing to the holder and slowness to the foe
        // three blocks away.
        Game.run("tick");
        assertTrue(p.hasEffect(MobEffects.WATER_BREATHING));
        assertTrue(foe.hasEffect(MobEffects.MOVEMENT_SLOWDOWN), "the coil's pressure slows those near");

        for (int i = 0; i < 3; i++) {
            // Clearing frames lets all three hits land; three Poison stacks show as amplifier 2.
            foe.invulnerableTime = 0;
            Game.run("hurt 1 " + foe.getId());
        }
        assertEquals(2, foe.getEffect(MobEffects.POISON).getAmplifier(), "each hit stacks Poison");

        p.addEffect(new MobEffectInstance(MobEffects.POISON, 200));
        // 5 of 20 health is 25%, which is below the 30% threshold checked next tick.
        p.setHealth(5);
        Game.run("tick");
        assertFalse(p.hasEffect(MobEffects.POISON), "below 30% health the serpent sheds poison");
        Game.run("toggle world_serpent_coil");
        assertEquals(0, p.getAttribute(Attributes.ARMOR).getValue(), 0.01);
    }
}
