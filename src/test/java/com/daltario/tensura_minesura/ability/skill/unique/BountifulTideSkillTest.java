/*
 * Checks the bountiful tide skill. The tests cover its slot 0 water slash and cost, the slotted
 * passives in rain and in water, and bonus loot from fishing, including a player without the skill
 * who gets none. World changes such as rain and a placed water block are undone in finally blocks,
 * so a failing assertion does not leave them for later tests.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class BountifulTideSkillTest {

    @AfterEach
    void logout() {
        UniqueSkillRig.logoutAll();
    }

    @Test
    void waterSlashHitsWhatIsAhead() {
        ServerPlayer p = UniqueSkillRig.player("p3tide", 5000);
        Game.run("learn bountiful_tide");
        LivingEntity foe = UniqueSkillRig.sturdyTarget(6);
        // The slash costs 300 magicule (5000 to 4700), but the blade travels, so its damage is
        // checked only after ten ticks: 500 - 40 = 460.
        Game.run("press bountiful_tide 0");
        assertEquals(4700, UniqueSkillRig.magicule(p));
        Game.run("press bountiful_tide 0");
        assertEquals(4700, UniqueSkillRig.magicule(p), "on cooldown");
        Game.run("tick 10");
        assertEquals(460, foe.getHealth(), 0.01, "the 40-damage water blade hit");
    }

    @Test
    void slottedRainAndWaterPassives() {
        ServerPlayer p = UniqueSkillRig.player("p3tide2", 5000);
        Game.run("learn bountiful_tide", "tick");
        assertFalse(p.hasEffect(MobEffects.LUCK), "not slotted: no passives");
        UniqueSkillRig.slot(p, "bountiful_tide", 0);
        // setWeather(true, false) starts rain; the finally block stops it again even if the Luck
        // check fails.
        p.serverLevel().setWeather(true, false);
        try {
            Game.run("tick");
            // Amplifier 1 is level II.
            assertEquals(1, p.getEffect(MobEffects.LUCK).getAmplifier(), "Luck II in the rain");
        } finally {
            p.serverLevel().setWeather(false, false);
        }
        // With the rain stopped, one tick must remove Luck again.
        Game.run("tick");
        assertFalse(p.hasEffect(MobEffects.LUCK));

        // Health 10 and magicule 1000 are set as known starting points; one tick standing in water
        // must raise them to 14 and 1200.
        BlockPos feet = p.blockPosition();
        p.setHealth(10);
        UniqueSkillRig.energy(p, 5000);
        io.github.manasmods.tensura.storage.TensuraStorages.getExistenceFrom(p).setMagicule(1000);
        // Water placed in the player's own block counts as standing in water on the next tick.
        p.serverLevel().setBlockAndUpdate(feet, Blocks.WATER.defaultBlockState());
        try {
            Game.run("tick");
            assertTrue(p.hasEffect(MobEffects.CONDUIT_POWER));
            assertTrue(p.hasEffect(MobEffects.DOLPHINS_GRACE));
            assertEquals(14, p.getHealth(), 0.01);
            assertEquals(1200, UniqueSkillRig.magicule(p), 0.01);
        } finally {
            p.serverLevel().removeBlock(feet, false);
        }
        // Slotting null empties slot 0, so the next tick must clear the water passives.
        UniqueSkillRig.slot(p, null, 0);
        Game.run("tick");
        assertFalse(p.hasEffect(MobEffects.CONDUIT_POWER), "unslotted: passives cleared");
    }

    @Test
    void fishingSometimesAddsBonusLoot() {
        ServerPlayer p = UniqueSkillRig.player("p3tide3", 100);
        Game.run("learn bountiful_tide", "give minecraft:fishing_rod");
        int catches = 0;
        // Each of sixty fish commands must catch one cod, and outputs with the bountiful_tide
        // catch key are counted; the count must lie strictly between 0 and 60, as a 25% chance
        // makes very likely.
        for (int i = 0; i < 60; i++) {
            String out = Game.run("fish");
            assertTrue(out.contains("caught: [1 minecraft:cod]"), out);
            if (out.contains("tensura_minesura.bountiful_tide.catch")) catches++;
        }
        int items = 0;
        // Counts inventory stacks that are neither cod nor the rod, which are the bonus rewards.
        for (ItemStack s : p.getInventory().items) if (!s.isEmpty() && !s.is(Items.COD) && !s.is(Items.FISHING_ROD)) items++;
        assertTrue(catches > 0 && catches < 60, "a 25% chance each catch: " + catches);
        assertTrue(items > 0, "rewards added to the inventory");

        // This second player never learns the skill, so thirty more fish runs must never mention
        // bountiful_tide.
        ServerPlayer other = UniqueSkillRig.player("p3tide4", 100);
        Game.run("give minecraft:fishing_rod");
        String out = "";
        for (int i = 0; i < 30; i++) out += Game.run("fish");
        assertFalse(out.contains("bountiful_tide"), "no skill: no bonus");
    }
}
