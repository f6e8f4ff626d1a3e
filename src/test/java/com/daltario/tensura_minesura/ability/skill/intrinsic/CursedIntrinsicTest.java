/*
 * Checks the Cursed race line, where each sin circle from 1 to 9 weighs on the player. Depending
 * on the circle, damage taken and dealt is scaled, small heals are refused, or regeneration or
 * learning gains are cut. Other circles strip armor, make fire and harmful effects linger, or
 * drain food and lower max health as health is lost; at circle 9, death keeps only 10 % of aura
 * and magicule. A race change followed by a tick applies the new circle's modifiers. A last case
 * checks the Blessed One's halo and its domain.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic;

import static com.daltario.tensura_minesura.race.RaceRig.id;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.ability.skill.intrinsic.cursed.CurseState;
import com.daltario.tensura_minesura.race.RaceRig;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The Cursed line's sin circles, and the Blessed One's halo and domain. */
class CursedIntrinsicTest {

    /**
     * invulnerableTime is zeroed first so each call lands even right after another hit.
     */
    private static void hurt(ServerPlayer p, float amount) {
        p.invulnerableTime = 0;
        p.hurt(p.damageSources().generic(), amount);
    }

    @Test
    void circlesOneToFiveWeighOnDamageHealingAndGrowth() {
        ServerPlayer p = RaceRig.join("p6sinner", 21000.5);
        LivingEntity mob = RaceRig.mob(21002.5, 65, 0.5);
        RaceRig.withoutEpReduction(() -> {
            Game.run("race cursed_race");
            // cursed_race starts on circle 1.
            assertEquals(1, CurseState.getCircle(p));
            p.setHealth(20);
            // 2 damage is doubled, taking 20 to 16. The player's 10 damage on the mob is halved to
            // 5.
            hurt(p, 2);
            assertEquals(16, p.getHealth(), 1e-3, "circle 1 takes ×2");
            Game.run("hurt 10 " + mob.getId());
            assertEquals(495, mob.getHealth(), 1e-3, "and deals ×0.5");
            p.heal(1);
            assertEquals(16, p.getHealth(), 1e-3, "a 1-HP trickle is refused");
            // A 2-point heal passes (16 to 18). With Regeneration active, a 1-point heal passes
            // too (18 to 19).
            p.heal(2);
            p.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 0));
            p.heal(1);
            assertEquals(19, p.getHealth(), 1e-3, "bigger heals, or with Regeneration, pass");

            Game.run("race circle_lust", "tick");
            // Lust cuts magicule regeneration by 0.5 under lust_regen_cut and puts a modifier with
            // that id on aura regeneration. Circle 1's doubled damage is gone, so 2 damage now
            // leaves 18.
            assertEquals(-0.5, p.getAttribute(TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER).getModifier(id("lust_regen_cut")).amount(), 1e-9);
            assertNotNull(p.getAttribute(TensuraAttributes.AURA_REGENERATION_MULTIPLIER).getModifier(id("lust_regen_cut")));
            p.setHealth(20);
            hurt(p, 2);
            assertEquals(18, p.getHealth(), 1e-3, "circle 1's weakness is left behind");

            Game.run("race circle_greed", "tick");
            // Moving on to Greed removes Lust's modifier, so Lust's cut does not carry over.
            assertNull(p.getAttribute(TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER).getModifier(id("lust_regen_cut")));
            assertEquals(-1, p.getAttribute(TensuraAttributes.ABILITY_MASTERY_GAIN).getModifier(id("greed_learning_cut")).amount(), 1e-9);
            assertNotNull(p.getAttribute(TensuraAttributes.ABILITY_LEARNING_GAIN).getModifier(id("greed_learning_cut")));

            // Wrath moves the diamond out of armor slot 2 into the inventory: the slot empties and
            // the count is still 1.
            p.getInventory().armor.set(2, new ItemStack(Items.DIAMOND));
            Game.run("race circle_wrath", "tick");
            assertTrue(p.getInventory().armor.get(2).isEmpty(), "Wrath wears no armor");
            assertEquals(1, p.getInventory().countItem(Items.DIAMOND));
            p.setHealth(20);
            hurt(p, 2);
            assertEquals(16, p.getHealth(), 1e-3, "Wrath takes ×2");
        });
        Game.run("logout");
    }

    @Test
    void circlesSixToNineBurnStarveLingerAndStripOnDeath() {
        ServerPlayer p = RaceRig.join("p6damned", 21200.5);
        LivingEntity mob = RaceRig.mob(21202.5, 65, 0.5);
        RaceRig.withoutEpReduction(() -> RaceRig.atClearNoon(() -> {
            // Heresy starts with 5 fire ticks, yet after 40 ticks at least 19 remain. Two burning
            // seconds at 7 % of max health cost 14 %.
            Game.run("race circle_heresy", "tick");
            p.setHealth(p.getMaxHealth());
            p.setRemainingFireTicks(5);
            Game.run("tick 40");
            assertTrue(p.getRemainingFireTicks() >= 19, "Heresy keeps burning");
            assertEquals(p.getMaxHealth() * (1 - 2 * 0.07), p.getHealth(), 1e-2, "7 % of max health a second while burning");
            p.clearFire();

            Game.run("race circle_violence", "tick");
            // Violence slows movement by 0.45 and scales the player's 10 damage to 2.5, leaving
            // 497.5.
            assertEquals(-0.45, p.getAttribute(Attributes.MOVEMENT_SPEED).getModifier(id("violence_move_slow")).amount(), 1e-9);
            Game.run("hurt 10 " + mob.getId());
            assertEquals(497.5, mob.getHealth(), 1e-3, "Violence deals ×0.25");
            // Both effects last 5 ticks. After 10 ticks only the harmful poison remains.
            p.addEffect(new MobEffectInstance(MobEffects.POISON, 5, 0));
            p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 5, 0));
            Game.run("tick 10");
            assertTrue(p.hasEffect(MobEffects.POISON), "harmful effects never expire");
            assertFalse(p.hasEffect(MobEffects.MOVEMENT_SPEED), "others do");
            p.removeEffect(MobEffects.POISON);

            // Gluttony's circle on a race without a health bonus (the lock is measured from the base max health).
            Game.run("race tensura:human");
            // Circle 3 is Gluttony, set directly through CurseState. 40 ticks cost one food point,
            // 20 to 19.
            CurseState.setCircle(p, 3);
            p.getFoodData().setFoodLevel(20);
            Game.run("tick 40");
            assertEquals(19, p.getFoodData().getFoodLevel(), "Gluttony drains a food point every 2 s");
            p.setHealth(p.getMaxHealth());
            // After 10 damage, health still equals max health because the max is lowered to match,
            // under gluttony_maxhp_lock.
            hurt(p, 10);
            assertEquals(p.getHealth(), p.getMaxHealth(), 1e-3, "lost health lowers the max health");
            assertNotNull(p.getAttribute(Attributes.MAX_HEALTH).getModifier(id("gluttony_maxhp_lock")));
            float before = p.getHealth();
            // At food level 0, another 40 ticks lower health.
            p.getFoodData().setFoodLevel(0);
            Game.run("tick 40");
            assertTrue(p.getHealth() < before, "starving hurts");

            Game.run("race circle_treachery");
            assertEquals(9, CurseState.getCircle(p));
            IExistence ex = TensuraStorages.getExistenceFrom(p);
            // The 100000 hit kills, and 10 % of each pool is kept: aura 1000 to 100 and magicule
            // 2000 to 200. Death also removes Gluttony's lock.
            ex.setAura(1000);
            ex.setMagicule(2000);
            p.invulnerableTime = 0;
            p.hurt(p.damageSources().generic(), 100000);
            assertEquals(100, ex.getAura(), 1e-6, "Greed (in circle 9): death keeps 10 % of the pools");
            assertEquals(200, ex.getMagicule(), 1e-6);
            assertNull(p.getAttribute(Attributes.MAX_HEALTH).getModifier(id("gluttony_maxhp_lock")), "Gluttony's cap ends with death");
        }));
        Game.run("logout");
    }

    @Test
    void blessedOneHaloStrikesAndDomainHolds() {
        ServerPlayer p = RaceRig.join("p6blessing", 21400.5);
        Game.run("race blessed_race", "tick");
        List<LivingEntity> mobs = new ArrayList<>();
        // Six mobs stand 3 blocks apart from x 21402.5, so the sixth is the farthest, 17 blocks
        // from the player.
        for (int i = 0; i < 6; i++) mobs.add(RaceRig.mob(21402.5 + i * 3, 65, 0.5));
        RaceRig.withoutEpReduction(() -> {
            // After 20 ticks of halo, each of the five nearest mobs loses 30 (500 to 470) and the
            // sixth is untouched. A second press on mode 0 dismisses the halo.
            String out = Game.run("press blessed_one 0", "tick 20");
            assertTrue(out.contains("§6Blessed Halo §fhas manifested around you."), out);
            for (int i = 0; i < 5; i++) assertEquals(470, mobs.get(i).getHealth(), 1e-3, "holy strike on the 5 nearest");
            assertEquals(500, mobs.get(5).getHealth(), 1e-3);
            assertTrue(Game.run("press blessed_one 0").contains("The Blessed Halo dissipates."));

            // Mode 1 sets up the domain and starts its cooldown, so a second press is refused.
            out = Game.run("press blessed_one 1");
            assertTrue(out.contains("§6✦ Blessed Domain §fhas been established!"), out);
            assertTrue(Game.run("press blessed_one 1").contains("cannot press blessed_one"), "on its 600 s cooldown");
            LivingEntity inside = mobs.get(0);
            inside.invulnerableTime = 0;
            // Inside the domain, 10 generic damage is halved to 5 (470 to 465), and 10 holy damage
            // from p is doubled to 20 (465 to 445).
            inside.hurt(inside.damageSources().generic(), 10);
            assertEquals(465, inside.getHealth(), 1e-3, "non-holy damage halved inside");
            inside.invulnerableTime = 0;
            inside.hurt(TensuraDamageTypes.getEntityDamageSource(p.level(), TensuraDamageTypes.HOLY_DAMAGE, p), 10);
            assertEquals(445, inside.getHealth(), 1e-3, "holy damage doubled inside");

            LivingEntity outside = mobs.get(5);
            // The sixth mob is moved 17 blocks out. After 20 ticks it sits 14.5 blocks from
            // (21400.5, 65, 0.5), on the boundary.
            outside.moveTo(21400.5 + 17, 65, 0.5, 0, 0);
            Game.run("tick 20");
            assertEquals(14.5, outside.position().distanceTo(new Vec3(21400.5, 65, 0.5)), 1e-6, "pulled back to the boundary");
            assertTrue(inside.hasEffect(MobEffects.GLOWING));

            // After 600 more ticks the domain fades, yet mode 1 is still on cooldown.
            out = Game.run("tick 600");
            assertTrue(out.contains("§7The Blessed Domain has faded."), "ends after 600 ticks");
            out = Game.run("press blessed_one 1");
            assertTrue(out.contains("cannot press blessed_one"), "still on its 600 s cooldown: " + out);
        });
        Game.run("logout");
    }
}
