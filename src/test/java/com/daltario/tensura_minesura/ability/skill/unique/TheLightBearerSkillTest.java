/*
 * Checks the_light_bearer skill: the burst-and-heal in slot 0, food from slot 3, the sunray, the
 * charged One Shot, and the passives it grants from ability slot 0. Magicule totals are followed
 * cast by cast, so each expected value builds on the one before. The second test moves p and
 * changes the level's day time, and a finally block restores the clock so later tests see the time
 * they started with.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TheLightBearerSkillTest {

    @AfterEach
    void logout() {
        UniqueSkillRig.logoutAll();
    }

    @Test
    void rekindleSunrayOneShotAndPancakes() {
        ServerPlayer p = UniqueSkillRig.player("p3light", 20000);
        Game.run("learn the_light_bearer");
        LivingEntity foe = UniqueSkillRig.sturdyTarget(5);
        LivingEntity far = UniqueSkillRig.sturdyTarget(35);

        // p starts at 5 health and poisoned so that the heal and the cleanse both show.
        p.setHealth(5);
        p.addEffect(new MobEffectInstance(MobEffects.POISON, 200));
        // Slot 0 deals 60 holy to foes within 10 blocks, so the foe 5 blocks out drops to 440 and
        // the one at 35 keeps 500. 40% of p's 20 max health is 8, so 5 rises to at least 13. The
        // cast costs 4000 (20000 to 16000).
        Game.run("press the_light_bearer 0");
        assertEquals(440, foe.getHealth(), 0.01, "60 holy to foes within 10");
        assertEquals(500, far.getHealth(), 0.01);
        assertTrue(p.getHealth() >= 13, "heals 40% of max health (then regenerates): " + p.getHealth());
        assertFalse(p.hasEffect(MobEffects.POISON), "and cleanses");
        assertEquals(1, p.getEffect(MobEffects.REGENERATION).getAmplifier());
        assertEquals(16000, UniqueSkillRig.magicule(p));

        String out = Game.run("press the_light_bearer 3");
        // The section sign followed by e is Minecraft's yellow chat colour code.
        assertTrue(out.contains("\u00a7eYummy!"), out);
        assertTrue(p.hasEffect(MobEffects.ABSORPTION));

        // Clearing invulnerableTime lets the foe take a new hit right after the last one.
        foe.invulnerableTime = 0;
        // A 35-tick hold passes the 30-tick cast; the start cost is 1000, and at least 25 damage
        // leaves the foe at or below 415.
        Game.run("press the_light_bearer 1 35");
        assertEquals(15000, UniqueSkillRig.magicule(p), "the sunray's start cost after the 30-tick cast");
        assertTrue(foe.getHealth() <= 415.01, "the 25-damage sunray: " + foe.getHealth());
        assertEquals(12, UniqueSkillRig.skill(p, "the_light_bearer").getCoolDown(1));

        // A 10-tick hold is too short to charge, so nothing is spent.
        out = Game.run("press the_light_bearer 2 10");
        assertTrue(out.contains("Not enough charge!"), out);
        assertEquals(15000, UniqueSkillRig.magicule(p));
        float near = foe.getHealth();
        // A 45-tick hold is a full charge: 400 holy to the foe, and the beam goes on to the target
        // at 35 (500 to 100). It costs 8000 (15000 to 7000) and sets a cooldown of 120.
        out = Game.run("press the_light_bearer 2 45");
        assertTrue(out.contains("One Shot"), "the charge bar");
        assertEquals(near - 400, foe.getHealth(), 0.01, "a full charge: 400 holy");
        assertEquals(100, far.getHealth(), 0.01, "through everything on the line");
        assertEquals(7000, UniqueSkillRig.magicule(p));
        assertEquals(120, UniqueSkillRig.skill(p, "the_light_bearer").getCoolDown(2));
    }

    @Test
    void aLightFollowsTheBearerAndTheNightEmpowers() {
        ServerPlayer p = UniqueSkillRig.player("p3light2", 100);
        ServerLevel level = p.serverLevel();
        Game.run("learn the_light_bearer");
        UniqueSkillRig.slot(p, "the_light_bearer", 0);
        Game.run("tick");
        // The light is expected in the block that holds p's eyes.
        BlockPos head = BlockPos.containing(p.getX(), p.getEyeY(), p.getZ());
        assertTrue(level.getBlockState(head).is(Blocks.LIGHT), "a light at the head");
        assertTrue(p.hasEffect(MobEffects.NIGHT_VISION));

        // After a 5-block move along X, a single tick must remove the old light and place a new
        // one 5 blocks over.
        p.moveTo(p.getX() + 5, p.getY(), p.getZ(), 0, 0);
        Game.run("tick");
        assertTrue(level.getBlockState(head).isAir(), "the old light is taken away");
        assertTrue(level.getBlockState(head.offset(5, 0, 0)).is(Blocks.LIGHT), "and follows");

        long time = level.getDayTime();
        try {
            // 18000 is midnight and 1000 is morning in the day cycle; night gives Strength with no
            // end, and day takes it away.
            level.setDayTime(18000);
            Game.run("tick");
            assertTrue(p.getEffect(MobEffects.DAMAGE_BOOST).isInfiniteDuration(), "night: Strength");
            level.setDayTime(1000);
            Game.run("tick");
            assertFalse(p.hasEffect(MobEffects.DAMAGE_BOOST), "day: gone");
        } finally {
            level.setDayTime(time);
        }

        // Emptying slot 0 must also remove the light block, or it would stay in the world.
        UniqueSkillRig.slot(p, null, 0);
        Game.run("tick");
        assertTrue(level.getBlockState(head.offset(5, 0, 0)).isAir(), "unslotted: no light left behind");
    }
}
