/*
 * Exercises Handicraft's storage menu, learning Solar Synthesis by breaking leaves and its daytime
 * magicule regeneration, the flight exhaustion bar that grounds an Air Flight user, and Chant
 * Annulment's toggle. Players come from the SkillArena helpers (player, instance, energy, mp), and
 * each test ends by calling leave for its player. The tests read the instance tag key
 * SpatialStorage and the persistent data keys SolarSynthesisLeaves, FlightExhaustion and
 * FlightExhausted directly. Renaming any of these keys must be matched here.
 */
package com.daltario.tensura_minesura.ability.skill.common;

import static com.daltario.tensura_minesura.ability.skill.ultimate.SkillArena.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.menu.RepeatCraftingMenu;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Common skills: handicraft, solar-synthesis, flight-exhaustion and chant-annulment-speed. */
class CommonSkillsTest {

    /**
     * True when the player holds the skill with this id.
     */
    private static boolean has(ServerPlayer p, String skill) {
        return SkillAPI.getSkillsFrom(p).getSkill(id(skill)).isPresent();
    }

    @Test
    void handicraftOpensTheRepeatCraftingMenuOverItsStorage() {
        ServerPlayer p = player("p5_handicraft", 8900.5, 5000.5);
        // Pressing opens the repeat-crafting menu and counts as one mastery point.
        Game.run("learn handicraft", "press handicraft");
        ManasSkillInstance s = instance(p, "handicraft");
        RepeatCraftingMenu menu = (RepeatCraftingMenu) p.containerMenu;
        assertEquals(20, menu.getStorage().getContainerSize(), "a 20-slot storage");
        assertEquals(1, s.getMastery(), 0.001, "a use is a mastery point");

        // 100 ingots in one slot is more than the usual 64-item stack.
        menu.getStorage().setItem(3, new ItemStack(Items.IRON_INGOT, 100));
        p.closeContainer();
        // After closing, the single filled slot is saved as one compound in the SpatialStorage
        // list.
        assertEquals(1, s.getOrCreateTag().getList("SpatialStorage", Tag.TAG_COMPOUND).size(), "kept in the instance tag SpatialStorage");
        // Reopening reads the stack back from that list.
        Game.run("press handicraft");
        ItemStack kept = ((RepeatCraftingMenu) p.containerMenu).getStorage().getItem(3);
        assertEquals(Items.IRON_INGOT, kept.getItem());
        assertEquals(100, kept.getCount(), "the storage holds stacks of up to 128");
        p.closeContainer();
        leave("p5_handicraft");
    }

    @Test
    void solarSynthesisLearnedFromLeavesUnderTheSunRegeneratesMagicule() {
        ServerPlayer p = player("p5_solar", 9000.5, 5000.5);
        // The original day time is restored in the finally block, so later tests see the same
        // time.
        long dayTime = p.level().getDayTime();
        try {
            BlockPos leaf = new BlockPos(9002, 65, 5000);
            // Day time 14000 is night. The leaf broken at night must not be counted.
            p.level().setDayTime(14_000);
            p.level().setBlockAndUpdate(leaf, Blocks.OAK_LEAVES.defaultBlockState());
            p.gameMode.destroyBlock(leaf);
            assertFalse(p.getPersistentData().contains("SolarSynthesisLeaves"), "at night leaves do not count");
            p.level().setDayTime(1_000);
            p.level().setBlockAndUpdate(leaf, Blocks.STONE.defaultBlockState());
            p.gameMode.destroyBlock(leaf);
            assertFalse(p.getPersistentData().contains("SolarSynthesisLeaves"), "nor does stone");

            String out = "";
            // The skill is still missing after 2019 leaves and must be present after the 2020th.
            for (int i = 1; i <= 2020; i++) {
                p.level().setBlockAndUpdate(leaf, Blocks.OAK_LEAVES.defaultBlockState());
                if (i == 5) out = Game.run("tick");
                p.gameMode.destroyBlock(leaf);
                if (i == 5) out = Game.run("tick");
                if (i == 2019) assertFalse(has(p, "solar_synthesis"));
            }
            assertTrue(has(p, "solar_synthesis"), "2020 leaves broken under the open daytime sky");
            // Removes the dropped items around the leaf block.
            p.level().getEntitiesOfClass(ItemEntity.class, new AABB(leaf).inflate(2)).forEach(ItemEntity::discard);

            // With a max of 10000, 0.2 % a second is 20, so 5000 → 5020 after 20 ticks.
            energy(p, 10_000);
            TensuraStorages.getExistenceFrom(p).setMagicule(5_000);
            Game.run("tick 20");
            assertEquals(5_000 + 10_000 * 0.002, mp(p), 0.01, "0.2 % of max magicule a second");
            p.level().setDayTime(14_000);
            Game.run("tick 20");
            // At night the amount stays at 5020.
            assertEquals(5_020, mp(p), 0.01, "none at night");
        } finally {
            p.level().setDayTime(dayTime);
        }
        leave("p5_solar");
    }

    @Test
    void flightExhaustionGroundsAFlyerAndBlocksAirFlightUntilRecovered() {
        ServerPlayer p = player("p5_flyer", 9100.5, 5000.5);
        Game.run("learn tensura:air_flight");
        p.getAbilities().mayfly = true;
        p.getAbilities().flying = true;
        // 300 ticks of flight bring the bar to 50.
        Game.run("tick 300");
        assertEquals(50, p.getPersistentData().getFloat("FlightExhaustion"), 0.1, "half of 30 s of flight");
        int ticks = 300;
        // Runs one tick at a time until the bar reports exhausted, with a cap of 700 so a failure
        // cannot loop forever.
        while (!p.getPersistentData().getBoolean("FlightExhausted") && ticks < 700) {
            Game.run("tick");
            ticks++;
        }
        assertEquals(600, ticks, 1, "30 s of flight: winded");
        Game.run("tick");
        assertFalse(p.getAbilities().flying, "and grounded on the next tick");
        // Clearing the screen lets the HUD render over the world so its text can be read.
        Minecraft.getInstance().setScreen(null);
        assertTrue(Minecraft.getInstance().renderGui(DeltaTracker.ONE).getDrawnText().contains("§cWinded — can't fly"), "the HUD bar says so");
        assertFalse(SkillAPI.getSkillsFrom(p).handleSkillPress(id("tensura:air_flight"), 0, 0), "Air Flight is refused while winded");

        ticks = 0;
        // Counts ticks until exhaustion clears, with a cap of 1000.
        while (p.getPersistentData().getBoolean("FlightExhausted") && ticks < 1000) {
            Game.run("tick");
            ticks++;
        }
        // The expected count is 100 grace ticks plus 210, which is 70 % of the 300-tick refill,
        // minus one, with a tolerance of 2.
        assertEquals(100 + 210 - 1, ticks, 2, "5 s grace, then 15 s for the full bar: 70 % of it to unlock");
        p.getAbilities().mayfly = false;
        leave("p5_flyer");
    }

    @Test
    void chantAnnulmentToggledAddsChantSpeed() {
        ServerPlayer p = player("p5_chant", 9200.5, 5000.5);
        // The base chant speed is recorded because only the difference is tested.
        double before = p.getAttributeValue(TensuraAttributes.CHANT_SPEED);
        Game.run("learn tensura:chant_annulment", "tick 20");
        assertEquals(before, p.getAttributeValue(TensuraAttributes.CHANT_SPEED), 0.001, "learned but not toggled");
        // Toggling on adds 1; toggling off again removes it.
        Game.run("toggle tensura:chant_annulment", "tick 20");
        assertEquals(before + 1, p.getAttributeValue(TensuraAttributes.CHANT_SPEED), 0.001, "toggled: +1 chant speed");
        Game.run("toggle tensura:chant_annulment", "tick 20");
        assertEquals(before, p.getAttributeValue(TensuraAttributes.CHANT_SPEED), 0.001);
        leave("p5_chant");
    }
}
