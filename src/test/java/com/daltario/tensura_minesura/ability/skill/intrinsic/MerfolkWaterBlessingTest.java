/*
 * Tests Ocean's Blessing, run at clear noon so that only the water block and the rain set by hand
 * count as water. The skill starts toggled on. While the player stands in water or rain, it adds
 * armor and toughness, heals, and grants Strengthen, Dolphin's Grace and Regeneration, whose
 * levels rise with EP. Toggling it off stops the blessing even in water. Binding a Greater Water
 * Spirit evolves it, so it applies on dry ground and puts out fire. Water is placed and removed at
 * the player's feet between steps.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.race.RaceRig;

import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.magic.spiritual.SpiritualMagic;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class MerfolkWaterBlessingTest {

    @Test
    void oceansBlessingEmpowersInWaterRainOrWithAGreaterWaterSpirit() {
        ServerPlayer p = RaceRig.join("p6merfolk", 22900.5);
        // Strengthen comes from Tensura's effect registry, so it is wrapped as a holder to use
        // with getEffect.
        var strengthen = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(TensuraMobEffects.STRENGTHEN.get());
        BlockPos feet = p.blockPosition();
        RaceRig.atClearNoon(() -> {
            Game.run("learn merfolk_water_blessing", "tick");
            assertTrue(RaceRig.skill(p, "merfolk_water_blessing").isToggled(), "on by default");
            // Armor of 0 on dry ground shows that no bonus applies.
            assertEquals(0, p.getAttributeValue(Attributes.ARMOR), 1e-9, "dry: nothing");

            // Flag 3 sets the block with a block update and sends the change to clients.
            p.level().setBlock(feet, Blocks.WATER.defaultBlockState(), 3);
            p.setHealth(10);
            Game.run("tick 20");
            // A flat +15 armor is multiplied by 1.25 to give 18.75, and toughness 8 × 1.25 = 10.
            assertEquals(15 * 1.25, p.getAttributeValue(Attributes.ARMOR), 1e-9, "+15 armor, then +25 %");
            assertEquals(8 * 1.25, p.getAttributeValue(Attributes.ARMOR_TOUGHNESS), 1e-9);
            assertEquals(0, p.getEffect(strengthen).getAmplifier(), "EP 2000: Strengthen I");
            assertEquals(0, p.getEffect(MobEffects.REGENERATION).getAmplifier());
            // The expected 11.4 adds 0.4 (2 % of 20 max health over one second) and 1 point from
            // Regeneration I.
            assertEquals(10 + 0.4 + 1, p.getHealth(), 0.01, "2 % of max health a second, and Regeneration I");

            // Raising max magicule to 200,000 passes the 150k EP mark. That lifts Strengthen to
            // III, Dolphin's Grace to II and Regeneration to V.
            EnergyHelper.setMaxMagicule(p, 200_000);
            Game.run("tick");
            assertEquals(2, p.getEffect(strengthen).getAmplifier(), "150k EP: Strengthen III");
            assertEquals(1, p.getEffect(MobEffects.DOLPHINS_GRACE).getAmplifier());
            assertEquals(4, p.getEffect(MobEffects.REGENERATION).getAmplifier());

            p.level().setBlock(feet, Blocks.AIR.defaultBlockState(), 3);
            Game.run("tick");
            assertEquals(0, p.getAttributeValue(Attributes.ARMOR), 1e-9, "out of the water the armor goes");
            // This starts rain without thunder. With no water block at the feet, only the rain can
            // bless.
            p.level().setWeather(true, false);
            Game.run("tick");
            assertEquals(18.75, p.getAttributeValue(Attributes.ARMOR), 1e-9, "rain serves as water");
            p.level().setWeather(false, false);

            String out = Game.run("toggle merfolk_water_blessing");
            // The newest message confirms the toggle-off.
            assertTrue(p.received.get(p.received.size() - 1).contains("you've shut the tide out"), out);
            p.level().setBlock(feet, Blocks.WATER.defaultBlockState(), 3);
            Game.run("tick");
            assertEquals(0, p.getAttributeValue(Attributes.ARMOR), 1e-9, "off: no blessing even in water");
            p.level().setBlock(feet, Blocks.AIR.defaultBlockState(), 3);

            // The skill is toggled back on, then bound to a Greater Water Spirit with no water or
            // rain around.
            Game.run("toggle merfolk_water_blessing");
            TensuraStorages.getSpiritFrom(p).setSpiritLevel(Element.WATER, SpiritualMagic.SpiritLevel.GREATER);
            // Setting fire ticks lets the next assertion show that the evolved blessing puts the
            // player out.
            p.setRemainingFireTicks(100);
            Game.run("tick");
            assertTrue(p.received.stream().anyMatch(m -> m.contains("Evolved — bound to a Greater Water Spirit")));
            assertEquals(18.75, p.getAttributeValue(Attributes.ARMOR), 1e-9, "evolved: always blessed");
            assertFalse(p.isOnFire(), "evolved merfolk wash off fire");
        });
        Game.run("logout");
    }
}
