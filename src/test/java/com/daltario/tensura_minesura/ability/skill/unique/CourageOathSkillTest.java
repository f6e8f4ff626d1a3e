/*
 * Checks the courage oath skill. The first test covers the charged slot 0 Oath Strike, which is
 * refused unless the caster is wounded, the slot 1 debuffs and the slot 2 slash, with the magicule
 * cost of each. The second test covers the toggled stance and its magicule upkeep, then the
 * slotted damage bonuses for low health and for chained hits. In a press command, a third number
 * is the length of the hold in ticks.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CourageOathSkillTest {

    @AfterEach
    void logout() {
        UniqueSkillRig.logoutAll();
    }

    @Test
    void oathStrikeDecreeAndSlash() {
        ServerPlayer p = UniqueSkillRig.player("p3oath", 20000);
        Game.run("learn courage_oath");
        LivingEntity foe = UniqueSkillRig.sturdyTarget(4);
        ManasSkillInstance oath = UniqueSkillRig.skill(p, "courage_oath");

        // Held for 31 ticks at full health, the strike charges fully and is then refused, and no
        // magicule is taken.
        String out = Game.run("press courage_oath 0 31");
        assertTrue(out.contains("Oath Strike can only be sworn once you are wounded"), out);
        // The charge bar uses section-sign colour codes and shows twenty bars at 100%.
        assertTrue(out.contains("Oath Strike \u00a77[\u00a7a||||||||||||||||||||\u00a77] \u00a7f100%"), "the charge bar fills");
        assertEquals(20000, UniqueSkillRig.magicule(p));

        // Released after 10 ticks the strike leaves a short cooldown of 5, which the test clears
        // so the next press can run.
        Game.run("press courage_oath 0 10");
        assertEquals(5, oath.getCoolDown(0), "released early: a short cooldown");
        oath.setCoolDown(0, 0);

        p.setHealth(10);
        // At 10 of 20 health the caster counts as wounded: the strike removes 25% of 500 (down to
        // 375), costs 5000 magicule and sets a cooldown of 24.
        Game.run("press courage_oath 0 31");
        assertEquals(375, foe.getHealth(), 0.01, "25% of the target's health");
        assertEquals(15000, UniqueSkillRig.magicule(p));
        assertEquals(24, oath.getCoolDown(0));

        // Slot 1 costs 3000 magicule and applies Weakness and Fragility at amplifier 1.
        Game.run("press courage_oath 1");
        assertEquals(1, foe.getEffect(MobEffects.WEAKNESS).getAmplifier());
        assertEquals(1, foe.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.FRAGILITY)).getAmplifier());
        assertEquals(12000, UniqueSkillRig.magicule(p));

        // Zeroing invulnerableTime lets the slash count so soon after the strike; it costs 2000
        // magicule and hits after ten ticks for 85.
        foe.invulnerableTime = 0;
        Game.run("press courage_oath 2", "tick 10");
        assertEquals(375 - 85, foe.getHealth(), 0.01, "the 85-damage slash hit");
        assertEquals(10000, UniqueSkillRig.magicule(p));
    }

    @Test
    void stanceAndWrathOfTheJust() {
        ServerPlayer p = UniqueSkillRig.player("p3oath2", 1000);
        // A second of stance at 100 magicule a second takes 1000 to 900.
        Game.run("learn courage_oath", "toggle courage_oath", "tick 20");
        assertTrue(p.getEffect(MobEffects.DAMAGE_RESISTANCE).isInfiniteDuration());
        assertEquals(900, UniqueSkillRig.magicule(p), "100 MP a second");
        p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 0));
        assertFalse(p.hasEffect(MobEffects.MOVEMENT_SLOWDOWN), "the stance refuses Slowness");
        // 50 magicule cannot pay the next second of upkeep, so the stance must switch off and
        // remove its Resistance.
        TensuraStorages.getExistenceFrom(p).setMagicule(50);
        Game.run("tick 20");
        assertFalse(UniqueSkillRig.skill(p, "courage_oath").isToggled(), "no upkeep: the stance ends");
        assertFalse(p.hasEffect(MobEffects.DAMAGE_RESISTANCE));

        UniqueSkillRig.slot(p, "courage_oath", 0);
        LivingEntity foe = UniqueSkillRig.sturdyTarget(2);
        // 10 of 20 health is half: +35%, and the first chain hit adds +8%, so 10 * 1.35 * 1.08 =
        // 14.58.
        p.setHealth(10);
        Game.run("hurt 10 " + foe.getId());
        assertEquals(500 - 10 * 1.35 * 1.08, foe.getHealth(), 0.01, "half health: +35%; chain 1: +8%");
        // At 3 health, below 20%, the bonus doubles; the second hit is not checked and only
        // advances the chain to 2.
        p.setHealth(3);
        foe.invulnerableTime = 0;
        Game.run("hurt 10 " + foe.getId());
        foe.invulnerableTime = 0;
        float before = foe.getHealth();
        Game.run("hurt 10 " + foe.getId());
        // Chain 3 gives 10 * 2.12 * 1.24 ≈ 26.29, plus a light hit of 0.55 of that, raised again
        // by 2.12 to about 30.65, for a total near 56.94.
        double third = 10 * 2.12 * 1.24;
        assertEquals(before - third - third * 0.55 * 2.12, foe.getHealth(), 0.05,
                "below 20%: doubled bonus; chain 3 adds a light hit (itself raised by the bonus)");
    }
}
