/*
 * Tests the dragon hoard unique skill through UniqueSkillRig. The first test fires the breath,
 * curse and meteor presses at a sturdy foe. The second covers the greed health that grows with
 * each kill, the toggled damage cut and the loss of greed on death. Expected health is scaled by
 * epFactor for the foe's energy, and the MP checks subtract each cast's cost in the order the
 * casts were made.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DragonHoardSkillTest {

    @AfterEach
    void logout() {
        // JUnit runs this after every test, whether it passed or failed.
        UniqueSkillRig.logoutAll();
    }

    @Test
    void breathCurseAndMeteor() {
        ServerPlayer p = UniqueSkillRig.player("p3hoard", 20000);
        Game.run("learn dragon_hoard");
        ManasSkillInstance hoard = UniqueSkillRig.skill(p, "dragon_hoard");

        // With nothing targeted the curse neither starts its cooldown nor spends MP.
        Game.run("press dragon_hoard 1");
        assertFalse(hoard.onCoolDown(1), "no target: the curse does not land");
        assertEquals(20000, UniqueSkillRig.magicule(p), "and costs nothing");

        LivingEntity foe = UniqueSkillRig.sturdyTarget(4);
        // Both sides get 20,000 energy, so the costs and the foe's EP factor start from known
        // values.
        UniqueSkillRig.energy(foe, 20000);
        UniqueSkillRig.energy(p, 20000);
        Game.run("press dragon_hoard 0 20");
        assertTrue(foe.getHealth() <= 500 - 40 * UniqueSkillRig.epFactor(foe) + 0.01, "the breath burned the foe: " + foe.getHealth());
        // The 20-tick hold pays 80 twice, for 160 in total.
        assertEquals(20000 - 2 * 80, UniqueSkillRig.magicule(p), "80 MP every 4 ticks once cast (12 ticks)");
        assertEquals(12, hoard.getCoolDown(0));

        Game.run("press dragon_hoard 1");
        // 20,000 − 10 × 1000 leaves the foe 10,000, and the curse costs the caster 6000.
        assertEquals(10000, UniqueSkillRig.magicule(foe), 0.01, "ten drains of 1000 MP");
        assertEquals(1, foe.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.ENERGY_BLOCKADE)).getAmplifier());
        assertEquals(20000 - 160 - 6000, UniqueSkillRig.magicule(p));

        float before = foe.getHealth();
        // Vanilla ignores hits while invulnerableTime is running, so it is cleared to let the
        // flare land.
        foe.invulnerableTime = 0;
        Game.run("press dragon_hoard 2", "tick 10");
        assertEquals(before - 90 * UniqueSkillRig.epFactor(foe), foe.getHealth(), 0.05, "the 90-damage flare hit");
        assertTrue(foe.isOnFire());
        // The meteor costs 4000, leaving 9840.
        assertEquals(20000 - 160 - 6000 - 4000, UniqueSkillRig.magicule(p));
    }

    @Test
    void greedGrowsPerKillAndDominionReducesDamage() {
        ServerPlayer p = UniqueSkillRig.player("p3hoard2", 100000);
        Game.run("learn dragon_hoard");
        UniqueSkillRig.slot(p, "dragon_hoard", 0);
        LivingEntity weak = UniqueSkillRig.target(2);
        UniqueSkillRig.energy(weak, 0);
        // The weak target has no energy, so 1000 damage kills it. One tick then lets the kill
        // register.
        Game.run("hurt 1000 " + weak.getId(), "tick");
        // 20 base health plus 5 for the kill gives 25.
        assertEquals(25, p.getMaxHealth(), 0.01, "+5 max HP for the kill");
        assertEquals(5, UniqueSkillRig.skill(p, "dragon_hoard").getOrCreateTag().getInt("greedHP"));

        Game.run("toggle dragon_hoard");
        p.setHealth(25);
        p.hurt(p.damageSources().generic(), 10);
        // The toggle cuts the 10 damage to 8, and the expected loss then passes through the
        // player's own EP reduction.
        assertEquals(25 - UniqueSkillRig.afterEpReduction(p, 10 * 0.8F), p.getHealth(), 0.01, "1% less per 10,000 max EP");

        p.kill();
        // The greed counter returns to 0 at death.
        assertEquals(0, UniqueSkillRig.skill(p, "dragon_hoard").getOrCreateTag().getInt("greedHP"), "greed is lost on death");
    }
}
