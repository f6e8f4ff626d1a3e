/*
 * Tests Little Hero: two charged weapon attacks whose damage and cost grow with hold time, a mode
 * cycle gated by mastery, and a Legendary Deed that eats a dragon heart for a boost that lasts
 * until death. Charges are written as "press <skill> <mode> <ticks>", where the last number is how
 * long the key is held. Mastery is set through the operator edit command, and each test logs out
 * at the end.
 */
package com.daltario.tensura_minesura.ability.skill.unique.littlehero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;

class LittleHeroTest {
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "little_hero");

    /** A player with Little Hero, 5000 magicule and aura, at x looking along +z. */
    private static ManasSkillInstance hero(String name, double x) {
        Game.run("login " + name, "learn little_hero");
        ServerPlayer p = Game.MAIN.player;
        p.moveTo(x, 65, 0.5, 0, 0);
        EnergyHelper.setMaxMagicule(p, 5000);
        EnergyHelper.setMaxAura(p, 5000);
        TensuraStorages.getExistenceFrom(p).setMagicule(5000);
        TensuraStorages.getExistenceFrom(p).setAura(5000);
        return SkillAPI.getSkillsFrom(p).getSkill(ID).orElseThrow();
    }

    /** Sets the player's Little Hero mastery as an operator would. */
    private static void mastery(String name, int points) {
        // Runs the edit command as another account and then switches back, so later commands act
        // as the tested player again.
        Game.run("as Dev", "/tensura edit " + name + " ability mastery tensura_minesura:little_hero " + points, "as " + name);
    }

    /**
     * Targets get 1000 health and full knockback resistance, so each cone hit is read as a drop
     * from 1000.
     */
    private static LivingEntity target(double x, double z) {
        String out = Game.run("spawn minecraft:axolotl " + x + " 65 " + z);
        LivingEntity e = (LivingEntity) Game.MAIN.player.serverLevel().getEntity(Integer.parseInt(out.replaceAll("(?s).*spawned #(\\d+).*", "$1")));
        e.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        e.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1);
        e.setHealth(1000);
        return e;
    }

    @Test
    void argonautAndLanceChargeWithAWeaponAndStrikeACone() {
        ManasSkillInstance skill = hero("p4hero_charge", 450000.5);
        ServerPlayer p = Game.MAIN.player;
        IExistence ex = TensuraStorages.getExistenceFrom(p);
        // ahead is 8 blocks straight in front; aside is 8 blocks to the side, outside the forward
        // cone.
        LivingEntity ahead = target(450000.5, 8.5), aside = target(450008.5, 0.5);

        String out = Game.run("press little_hero 0 20");
        assertTrue(out.contains("You must hold a weapon to channel this ability!"), out);
        assertEquals(1000, ahead.getHealth(), 0.01);

        // A 5-tick hold is under the 10-tick minimum, so it does nothing and spends nothing.
        Game.run("give minecraft:iron_sword", "press little_hero 0 5");
        assertEquals(1000, ahead.getHealth(), 0.01, "released under 10 ticks: nothing");
        assertEquals(5000, ex.getMagicule(), 0.01);

        // An 80-tick hold is full charge and deals 600 to ahead. It costs 500 * 1.5 = 750 from
        // both magicule and aura (5000 to 4250). The cooldown is 5.
        out = Game.run("press little_hero 0 80");
        assertTrue(out.contains("§6Argonaut §7[§e|||||||||||||||||||§8|§7] §f97%"), "charge bar: " + out);
        assertEquals(400, ahead.getHealth(), 1.0, "600 at full charge (80 ticks)");
        assertEquals(1000, aside.getHealth(), 0.01, "outside the cone");
        assertEquals(5000 - 750, ex.getMagicule(), 0.01, "500 x 1.5 magicule and aura");
        assertEquals(5000 - 750, ex.getAura(), 0.01);
        assertEquals(5, skill.getCoolDown(0));

        ahead.setHealth(1000);
        // Mastery 500 unlocks Lance, and a 60-tick hold deals 350. Only the holy 60 % (210) lands;
        // the fire 40 % (140) falls inside the holy hit's invulnerability and leaves just burning.
        mastery("p4hero_charge", 500);
        Game.run("tick 20", "press little_hero 1 60");
        assertEquals(1000 - 210, ahead.getHealth(), 1.0, "350 split 60 % holy / 40 % fire; the fire part falls in the holy hit's invulnerability");
        assertTrue(ahead.getRemainingFireTicks() > 0);
        assertEquals(10, skill.getCoolDown(1));

        // With 100 magicule the combined pool is too small, so the shot is refused even with the
        // cooldown cleared.
        ex.setMagicule(100);
        skill.setCoolDown(0, 0);
        out = Game.run("tick 20", "press little_hero 0 40");
        assertTrue(out.contains("Not enough energy (MP + AP) to fire!"), out);
        assertEquals(1000 - 210, ahead.getHealth(), 1.0);
        for (LivingEntity e : List.of(ahead, aside)) e.discard();
        Game.run("logout");
    }

    /**
     * At 499 mastery the mode switch stays on 0, because Lance needs 500; at 500 it reaches 1.
     * Mode 2 cannot be pressed until 1000 mastery, and then its own heart check answers.
     */
    @Test
    void theModeSwitchSkipsLanceUntilItsThresholdAndLegendaryDeedUntilMastered() {
        hero("p4hero_modes", 450200.5);
        mastery("p4hero_modes", 499);
        assertEquals("little_hero mode 0", Game.run("mode little_hero").trim());
        mastery("p4hero_modes", 500);
        assertEquals("little_hero mode 1", Game.run("mode little_hero").trim());
        assertEquals("cannot press little_hero", Game.run("press little_hero 2").trim());
        mastery("p4hero_modes", 1000);
        String out = Game.run("press little_hero 2");
        assertTrue(out.contains("You must hold a Dragon Heart!"), out);
        Game.run("logout");
    }

    /**
     * At 1000 mastery, Legendary Deed eats one of two dragon hearts and raises both maximums from
     * 5000 to 15000. Later presses eat no heart, whether the skill is on cooldown or the cooldown
     * has been cleared while the boost lasts.
     */
    @Test
    void legendaryDeedEatsADragonHeartUntilDeath() {
        ManasSkillInstance skill = hero("p4hero_deed", 450100.5);
        ServerPlayer p = Game.MAIN.player;

        mastery("p4hero_deed", 1000);
        String out = Game.run("give minecraft:iron_sword", "press little_hero 2");
        assertTrue(out.contains("You must hold a Dragon Heart!"), out);

        out = Game.run("give iceandfire:fire_dragon_heart 2", "press little_hero 2");
        assertTrue(out.contains("+10,000 MP §6and §d+10,000 AP"), out);
        assertEquals(1, p.getMainHandItem().getCount());
        assertEquals(15000, EnergyHelper.getMaxMagicule(p), 0.01);
        assertEquals(15000, EnergyHelper.getMaxAura(p), 0.01);
        assertEquals(200, skill.getCoolDown(2), "mastered cooldown");
        Game.run("press little_hero 2");
        assertEquals(1, p.getMainHandItem().getCount(), "on cooldown");
        skill.setCoolDown(0, 2);
        Game.run("press little_hero 2");
        assertEquals(1, p.getMainHandItem().getCount(), "the boost is held already: no heart is eaten");
        assertEquals(15000, EnergyHelper.getMaxMagicule(p), 0.01);

        // The boost also grants Luck amplifier 2 and sets mastery gain to 3.
        assertEquals(2, p.getEffect(MobEffects.LUCK).getAmplifier(), "Luck III");
        assertEquals(3, p.getAttributeValue(TensuraAttributes.ABILITY_MASTERY_GAIN), 1e-6);

        // A lethal hit ends the boost: maximum magicule falls back to 5000 and the holder dies.
        // The respawn and the "as" command let the test log that player out.
        out = Game.run("hurt 100");
        assertTrue(out.contains("The dragon's power fades"), out);
        assertEquals(5000, EnergyHelper.getMaxMagicule(p), 0.01);
        assertEquals(Pose.DYING, p.getPose(), "the holder dies");
        Game.MAIN.server.getPlayerList().respawn(p, false);
        Game.run("as p4hero_deed", "logout");
    }
}
