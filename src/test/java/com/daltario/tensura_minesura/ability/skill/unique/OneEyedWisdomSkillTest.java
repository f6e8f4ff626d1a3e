/*
 * Tests the one_eyed_wisdom skill by driving commands through Game, with players, slots, skill
 * lookups and targets from UniqueSkillRig. The first test charges mode 0 for its buffs, pays
 * health and max magicule in mode 1 for mastery on the other slotted skill, and releases a held
 * mode 2 lance at a target. The second checks that the passives apply only once the skill is
 * slotted, and that the toggle adds and removes infinite-duration effects.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class OneEyedWisdomSkillTest {

    /**
     * Logs out all rig players after each test so the next test starts without them.
     */
    @AfterEach
    void logout() {
        UniqueSkillRig.logoutAll();
    }

    @Test
    void insightPriceAndRunicLance() {
        ServerPlayer p = UniqueSkillRig.player("p3odin", 20000);
        Game.run("learn one_eyed_wisdom", "learn bountiful_tide");
        UniqueSkillRig.slot(p, "one_eyed_wisdom", 0);
        UniqueSkillRig.slot(p, "bountiful_tide", 1);

        // The second press comes ten ticks into the first press's charge, so only the first press
        // may be paid for, which leaves the asserted 17000.
        Game.run("press one_eyed_wisdom 0", "tick 10", "press one_eyed_wisdom 0");
        assertEquals(17000, UniqueSkillRig.magicule(p), "a press while charging costs nothing");
        assertFalse(p.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.STRENGTHEN)), "still charging");
        // Another 25 ticks (35 in all) finish the charge, which applies both buffs at amplifier 1
        // and starts mode 0's 50 cooldown.
        Game.run("tick 25");
        assertEquals(1, p.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.STRENGTHEN)).getAmplifier());
        assertEquals(1, p.getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());
        assertEquals(50, UniqueSkillRig.skill(p, "one_eyed_wisdom").getCoolDown(0));

        // At 1.5 health the half-health price can't be paid, and the press must then take no
        // magicules either, so the magicule check sits behind the health check.
        p.setHealth(1.5F);
        double before = UniqueSkillRig.magicule(p);
        Game.run("press one_eyed_wisdom 1");
        assertEquals(before, UniqueSkillRig.magicule(p), "too little health to pay: no magicules taken either");
        p.setHealth(20);
        // At 20 health the price is 10 health and 15% of max magicule, so 20000 becomes 17000.
        Game.run("press one_eyed_wisdom 1");
        assertEquals(10, p.getHealth(), 0.01, "half the health paid");
        assertEquals(20000 * 0.85, EnergyHelper.getMaxMagicule(p), 0.01, "and 15% of max magicule");
        assertEquals(50, UniqueSkillRig.skill(p, "bountiful_tide").getMastery(), 0.01, "50 mastery to the other slotted skills");
        assertEquals(1, UniqueSkillRig.skill(p, "one_eyed_wisdom").getMastery(), 0.01, "not to itself (its 1 is from the Insight)");
        assertEquals(120, UniqueSkillRig.skill(p, "one_eyed_wisdom").getCoolDown(1));

        // The foe must be left at 400 after one 100-damage lance.
        LivingEntity foe = UniqueSkillRig.sturdyTarget(6);
        double mp = UniqueSkillRig.magicule(p);
        // Held for 10 ticks, half the 20-tick charge, so the lance never fires and costs nothing.
        Game.run("press one_eyed_wisdom 2 10");
        assertEquals(mp, UniqueSkillRig.magicule(p), "released before the 20-tick charge");
        // A 25-tick hold passes the charge, and the 5 extra ticks let the lance reach the foe
        // before health and the 1500 magicule cost are read.
        Game.run("press one_eyed_wisdom 2 25", "tick 5");
        assertEquals(400, foe.getHealth(), 0.01, "the 100-damage runic lance");
        assertEquals(mp - 1500, UniqueSkillRig.magicule(p), 0.01);
    }

    @Test
    void clearSightInASlotAndToggledBuffs() {
        ServerPlayer p = UniqueSkillRig.player("p3odin2", 100);
        Game.run("learn one_eyed_wisdom");
        // Darkness is added while the skill is learned but not slotted, and it must stick.
        p.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 100));
        assertTrue(p.hasEffect(MobEffects.DARKNESS), "not slotted: no immunity");
        UniqueSkillRig.slot(p, "one_eyed_wisdom", 0);
        // One tick after slotting lets the passives apply, after which a new Blindness is refused
        // and the dodge chance reads 0.35.
        Game.run("tick");
        p.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100));
        assertFalse(p.hasEffect(MobEffects.BLINDNESS));
        assertEquals(0.35, p.getAttributeValue(TensuraAttributes.AUTO_MELEE_DODGE_CHANCE), 0.001);

        Game.run("toggle one_eyed_wisdom", "tick");
        assertTrue(p.getEffect(MobEffects.NIGHT_VISION).isInfiniteDuration());
        assertTrue(p.getEffect(MobEffects.DIG_SPEED).isInfiniteDuration());
        // Toggling off removes Night Vision at once, with no tick needed.
        Game.run("toggle one_eyed_wisdom");
        assertFalse(p.hasEffect(MobEffects.NIGHT_VISION));
    }
}
