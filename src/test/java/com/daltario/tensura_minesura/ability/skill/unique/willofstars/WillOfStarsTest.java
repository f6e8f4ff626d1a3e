/*
 * Exercises the will_of_stars skill end to end through the Game command runner. Each test gets a
 * fresh player from stargazer and spawns axolotls with target where needed. It drives the skill
 * with "press" and "toggle" commands, then checks target health and effects, the holder's
 * magicule, cooldowns and attribute modifiers. Every test removes what it spawned and logs out at
 * the end, and the night test puts the level's day time back in a finally block.
 */
package com.daltario.tensura_minesura.ability.skill.unique.willofstars;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.entity.projectile.LightArrowProjectile;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.AttributeHelper;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;

class WillOfStarsTest {
    /**
     * Key used to fetch this skill's instance from the player's skill storage after "learn".
     */
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "will_of_stars");

    /**
     * Logs the named player in, teaches the skill, places the player at (x, 65, 0.5), sets max
     * magicule to 10000 and current magicule to the given amount, then returns the live skill
     * instance; orElseThrow fails the test at once if learning did not store the skill. Each test
     * passes a different x, at least 100 blocks from the others.
     */
    private static ManasSkillInstance stargazer(String name, double x, double magicule) {
        Game.run("login " + name, "learn will_of_stars");
        ServerPlayer p = Game.MAIN.player;
        p.moveTo(x, 65, 0.5, 0, 0);
        EnergyHelper.setMaxMagicule(p, 10000);
        TensuraStorages.getExistenceFrom(p).setMagicule(magicule);
        return SkillAPI.getSkillsFrom(p).getSkill(ID).orElseThrow();
    }

    private static LivingEntity target(double x, double z) {
        // The regex uses (?s) so that . also matches newlines, and it keeps only the digits after
        // "spawned #", which are then read as the entity id; output without that pattern leaves a
        // non-number, and parseInt throws.
        String out = Game.run("spawn minecraft:axolotl " + x + " 66.4 " + z);
        LivingEntity e = (LivingEntity) Game.MAIN.player.serverLevel().getEntity(Integer.parseInt(out.replaceAll("(?s).*spawned #(\\d+).*", "$1")));
        // A 1000 health pool lets a 50-point hit be measured without a kill; full knockback
        // resistance plus no gravity keep the axolotl at its spawn point, so the distance checks
        // stay exact.
        e.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        e.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1);
        e.setNoGravity(true);                      // held in the air
        // Set after the max-health change, because LivingEntity.setHealth clamps to the current
        // maximum (20 for an axolotl before the change).
        e.setHealth(1000);
        return e;
    }

    @Test
    void novaBurstsLightAroundTheHolderForMagicules() {
        ManasSkillInstance skill = stargazer("p4stars_nova", 458000.5, 700);
        IExistence ex = TensuraStorages.getExistenceFrom(Game.MAIN.player);
        // Relative to the holder at x 458000.5, near is 4 blocks away on x and far is 10, so the
        // 6-block radius separates them.
        LivingEntity near = target(458004.5, 0.5), far = target(458010.5, 0.5);

        // 700 - 500 leaves the 200 asserted below; slowness amplifier 1 means level II.
        Game.run("press will_of_stars 0");
        assertEquals(950, near.getHealth(), 0.1, "50 light");
        assertNotNull(near.getEffect(MobEffects.BLINDNESS));
        assertEquals(1, near.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertNotNull(near.getEffect(MobEffects.CONFUSION));
        assertEquals(1000, far.getHealth(), 0.01, "beyond 6 blocks");
        assertEquals(200, ex.getMagicule(), 0.01);
        assertEquals(8, skill.getCoolDown(0));

        // With the cooldown cleared, only the 200 remaining magicule can block the second press:
        // it is under the 500 cost, so health stays at 950 and no new cooldown starts.
        skill.setCoolDown(0, 0);
        Game.run("tick 20", "press will_of_stars 0");
        assertEquals(950, near.getHealth(), 0.1, "500 magicule needed");
        assertFalse(skill.onCoolDown(0));
        near.discard();
        far.discard();
        Game.run("logout");
    }

    @Test
    void starfallChargesARingOfLightArrowsOnceItIsUnlocked() {
        ManasSkillInstance skill = stargazer("p4stars_fall", 458100.5, 5000);
        ServerPlayer p = Game.MAIN.player;
        LivingEntity mark = target(458100.5, 10.5);
        // At the default mastery the 60-tick charge costs nothing, so the ability is treated as
        // locked.
        Game.run("press will_of_stars 1 60");
        assertEquals(5000, TensuraStorages.getExistenceFrom(p).getMagicule(), 0.01, "locked below 500 mastery");

        skill.setMastery(500);
        // At mastery 500 the ability announces itself, but a 10-tick hold is under the 15-tick
        // minimum and spends no magicule.
        String out = Game.run("press will_of_stars 1 10");
        assertTrue(out.contains("§b✦ Starfall"), out);
        assertEquals(5000, TensuraStorages.getExistenceFrom(p).getMagicule(), 0.01, "released under 15 ticks");

        skill.setMastery(1000);
        Game.run("press will_of_stars 1 60");
        // Arrows are counted in the player's hitbox grown by 10 blocks on each side, which
        // includes the ring around the holder.
        List<LightArrowProjectile> arrows = p.serverLevel().getEntitiesOfClass(LightArrowProjectile.class, p.getBoundingBox().inflate(10));
        assertEquals(20, arrows.size(), "3 + 17 at full charge (mastered)");
        // The full charge costs 5000 - 4650 = 350 magicule.
        assertEquals(4650, TensuraStorages.getExistenceFrom(p).getMagicule(), 0.01);
        // The mark is 10 blocks away on z; 40 ticks gives the arrows time to reach it.
        Game.run("tick 40");
        assertTrue(mark.getHealth() < 1000, "the arrows converge on the mark");
        assertTrue(skill.onCoolDown(1));
        mark.discard();
        Game.run("logout");
    }

    @Test
    void stargazeAndTheNightBoons() {
        stargazer("p4stars_night", 458200.5, 0);
        ServerPlayer p = Game.MAIN.player;
        // The world time is saved here so the finally block can restore it for later tests.
        long dayTime = p.level().getDayTime();
        try {
            // 6000 is midday; one tick lets the skill refresh its day-dependent modifiers.
            p.level().setDayTime(6000);
            Game.run("tick");
            assertEquals(-0.5, p.getAttribute(TensuraAttributes.MAGIC_COST_MULTIPLIER).getModifier(
                    ResourceLocation.fromNamespaceAndPath("tensura_minesura", "wos_vessel_cost")).amount(), 1e-9, "cheaper magic");
            double attack = p.getAttributeValue(Attributes.ATTACK_DAMAGE);
            // 14000 falls in the night half of the 24000-tick day.
            p.level().setDayTime(14000);
            Game.run("tick");
            assertEquals(attack + 20, p.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6, "+20 attack at night");
            assertEquals(1.0, p.getAttribute(TensuraAttributes.MAGICULE_GAIN).getModifier(
                    ResourceLocation.fromNamespaceAndPath("tensura_minesura", "wos_night_magicule")).amount(), 1e-9, "x2 magicule gain");
            // 25000 is time 1000 of the following day, so the night attack bonus must be gone
            // again.
            p.level().setDayTime(24000 + 1000);
            Game.run("tick");
            assertEquals(attack, p.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6, "gone by day");

            // The holder has 0 magicule here, so presence sense is granted on the first toggle
            // even with an empty pool and removed on the second.
            Game.run("toggle will_of_stars");
            assertEquals(2, AttributeHelper.getPresenceSense(p), 1e-9);
            Game.run("toggle will_of_stars");
            assertEquals(0, AttributeHelper.getPresenceSense(p), 1e-9);
        } finally {
            p.level().setDayTime(dayTime);
        }
        Game.run("logout");
    }
}
