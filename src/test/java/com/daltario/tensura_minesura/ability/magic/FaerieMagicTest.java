/*
 * Exercises three faerie spells through the console, each with its own caster and spot. Faerie
 * Lights places and removes light blocks at a scrolled level. Faerie Fire burns and primes TNT
 * after a cast time, and Dazzling Burst hurts and blinds within a radius, scaled by the ratio of
 * target EP to caster EP. Costs, health, effect levels and cooldowns are checked as exact numbers.
 */
package com.daltario.tensura_minesura.ability.magic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import static com.daltario.tensura_minesura.ability.AbilityFixtures.*;

import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class FaerieMagicTest {

    @Test
    void faerieLightsPlacesLightsAtTheScrolledLevel() {
        ServerPlayer p = caster("p7lights", 307000.5, 1000, 0);
        BlockPos light = new BlockPos(307000, 65, 0);
        // The caster looks straight down at the stone floor, so the light lands in the block above
        // it, at level 15, for 30 magicule.
        Game.run("learn faerie_lights", "press faerie_lights");
        assertEquals(LightBlock.MAX_LEVEL, p.level().getBlockState(light).getValue(LightBlock.LEVEL));
        assertEquals(970, magicule(p), 1e-6);

        // Two steps down from 15 give 13; after one step up, twenty steps down stop at 1.
        Game.run("scroll faerie_lights -1", "scroll faerie_lights -1");
        assertEquals("Faerie Light: 13", p.received.get(p.received.size() - 1));
        Game.run("scroll faerie_lights 1");
        for (int i = 0; i < 20; i++) Game.run("scroll faerie_lights -1");
        assertEquals("Faerie Light: 1", p.received.get(p.received.size() - 1), "the level stops at 1");

        // Looking at the light removes it; pressing again places one at the scrolled level.
        Game.run("tick 20", "press faerie_lights");
        // After twenty ticks, a press aimed at the light removes it; a later press places a
        // level-1 light. Those two presses leave 910, 60 below 970.
        assertTrue(p.level().getBlockState(light).isAir());
        Game.run("tick 100", "press faerie_lights");
        assertEquals(1, p.level().getBlockState(light).getValue(LightBlock.LEVEL));
        assertEquals(910, magicule(p), 1e-6);

        // No magicule: nothing placed; looking at the sky: nothing spent.
        Game.run("tick 20");
        p.level().removeBlock(light, false);
        // With 10 magicule nothing is placed; looking at the sky with 100, nothing is spent.
        TensuraStorages.getExistenceFrom(p).setMagicule(10);
        Game.run("press faerie_lights");
        assertTrue(p.level().getBlockState(light).isAir());
        p.setXRot(-90);
        TensuraStorages.getExistenceFrom(p).setMagicule(100);
        Game.run("press faerie_lights");
        assertEquals(100, magicule(p), 1e-6);

        TensuraSkill skill = (TensuraSkill) skill(p, "faerie_lights").getSkill();
        // The acquiring check turns true between 4999 and 5000.
        assertFalse(skill.checkAcquiringRequirement(p, 4999));
        assertTrue(skill.checkAcquiringRequirement(p, 5000));
    }

    @Test
    void faerieFireBurnsAtTheLookPointAndPrimesTnt() {
        ServerPlayer p = caster("p7fire", 307100.5, 1000, 0);
        LivingEntity t = target(307101.5, 65, 1.5);
        // A TNT block one block west of the caster, to check that the fire primes it.
        p.level().setBlock(new BlockPos(307099, 65, 0), Blocks.TNT.defaultBlockState(), 3);
        Game.run("learn faerie_fire");

        // Released at 10 of the 30 cast ticks: no damage and no magicule spent.
        Game.run("press faerie_fire 0 10");
        assertEquals(500, t.getHealth(), 1e-6, "released before the 30-tick cast: nothing");
        assertEquals(1000, magicule(p), 1e-6);

        // A full cast deals 22 damage (500 → 478), sets fire and spends 400 magicule. It also
        // turns the TNT block into primed TNT and starts a 4-tick cooldown.
        Game.run("press faerie_fire 0 30");
        assertEquals(478, t.getHealth(), 1e-3);
        assertTrue(t.isOnFire());
        assertEquals(600, magicule(p), 1e-6);
        assertTrue(p.level().getBlockState(new BlockPos(307099, 65, 0)).isAir());
        assertFalse(p.level().getEntitiesOfClass(PrimedTnt.class, new AABB(307097, 63, -2, 307102, 68, 3)).isEmpty());
        assertEquals(4, skill(p, "faerie_fire").getCoolDown(0));

        // Mastered: 20-tick cast, three bursts (all meet at the floor when looking straight down).
        Game.run("tick 80");
        // At mastery 2000 a 20-tick hold casts three bursts of 22 (478 − 66 = 412), again for 400
        // magicule.
        skill(p, "faerie_fire").setMastery(2000);
        Game.run("press faerie_fire 0 20");
        assertEquals(478 - 3 * 22, t.getHealth(), 1e-3);
        assertEquals(200, magicule(p), 1e-6);
    }

    @Test
    void dazzlingBurstScalesEffectsByEpRatio() {
        ServerPlayer p = caster("p7dazzle", 307200.5, 1000, 0);
        EnergyHelper.setMaxAura(p, 0);
        // Caster EP is 2500, from magicule alone; dividing the targets' EP by it gives ratios 0.4
        // and 1.6, and the third target stands 6 blocks off.
        EnergyHelper.setMaxMagicule(p, 2500); // owner EP 2500
        LivingEntity weak = target(307202.5, 65, 0.5);
        EnergyHelper.setMaxMagicule(weak, 1000); // ratio 0.4
        LivingEntity strong = target(307198.5, 65, 0.5);
        EnergyHelper.setMaxMagicule(strong, 4000); // ratio 1.6
        LivingEntity far = target(307206.5, 65, 0.5);
        Game.run("learn dazzling_burst", "press dazzling_burst 0 25");

        // Both near targets take 10 (500 → 490). The weak one gets confusion III for 360 ticks and
        // blindness III, the strong one (ratio above 1.5) no blindness, and the cast costs 800.
        assertEquals(490, weak.getHealth(), 0.02); // less a trace of EP damage reduction
        MobEffectInstance confusion = weak.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.CONFUSION));
        assertEquals(2, confusion.getAmplifier(), "ratio 0.4: level 3");
        assertEquals(360, confusion.getDuration(), 1);
        assertEquals(2, weak.getEffect(MobEffects.BLINDNESS).getAmplifier());
        assertEquals(490, strong.getHealth(), 0.02);
        assertNull(strong.getEffect(MobEffects.BLINDNESS), "ratio above 1.5: immune");
        assertEquals(500, far.getHealth(), 1e-3, "outside r5");
        assertEquals(200, magicule(p), 1e-6);

        // On cooldown (12 s): nothing.
        TensuraStorages.getExistenceFrom(p).setMagicule(1000);
        // Refilled to 1000, an immediate second press is blocked by the cooldown: nothing spent
        // and no new damage.
        Game.run("press dazzling_burst 0 25");
        assertEquals(1000, magicule(p), 1e-6);
        assertEquals(490, weak.getHealth(), 0.02);
    }
}
