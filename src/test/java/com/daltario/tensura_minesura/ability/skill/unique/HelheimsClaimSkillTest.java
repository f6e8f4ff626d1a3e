/*
 * Exercises Helheim's Claim through the command driver: each test logs in a player with a given
 * magicule pool, learns the skill, places targets and then presses abilities or lets ticks pass,
 * checking damage, soul points, magicule and cooldowns. The first test runs the three abilities in
 * a fixed order, so each expectation starts from the health, spiritual health, souls and magicule
 * left by the step before. The second test covers soul gain from a kill and the near-death catch
 * that works while the skill is slotted.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HelheimsClaimSkillTest {

    /**
     * Runs after every test, even one whose assertion failed, so the next test starts with no
     * players left logged in.
     */
    @AfterEach
    void logout() {
        UniqueSkillRig.logoutAll();
    }

    /**
     * Places a target at the given z offset and sets its spiritual health to 1000, the base from
     * which the spiritual expectations 975, 937.5 and 940 are counted.
     */
    private static LivingEntity soulfulFoe(double dz) {
        LivingEntity foe = UniqueSkillRig.sturdyTarget(dz);
        TensuraStorages.getExistenceFrom(foe).setSpiritualHealth(1000);
        return foe;
    }

    private static double shp(LivingEntity e) {
        return TensuraStorages.getExistenceFrom(e).getSpiritualHealth();
    }

    @Test
    void harvestWeightAndToll() {
        // Starts with 20000 magicule; the first press costs 2000, leaving the 18000 checked below.
        ServerPlayer p = UniqueSkillRig.player("p3hel", 20000);
        IExistence mine = TensuraStorages.getExistenceFrom(p);
        Game.run("learn helheims_claim");
        LivingEntity foe = soulfulFoe(5);

        // With no hold count, 60 soul damage takes the foe from 500 to 440 and 25 spiritual damage
        // takes it from 1000 to 975; the 42 souls are half of the 85 reaped, with the fraction
        // dropped.
        String out = Game.run("press helheims_claim 0");
        assertEquals(440, foe.getHealth(), 0.01, "60 soul damage");
        assertEquals(975, shp(foe), 0.01, "25 spiritual damage");
        assertEquals(42, mine.getSoulPoints(), "half of what was reaped becomes souls");
        assertTrue(out.contains("tensura_minesura.hel.reaped"), out);
        assertEquals(18000, UniqueSkillRig.magicule(p));

        // Held for 41 ticks, the expectations count three pulses, each of 25 health, 12.5
        // spiritual and 500 magicule, and only ability 1 gets the 30 cooldown.
        Game.run("press helheims_claim 1 41");
        assertEquals(440 - 3 * 25, foe.getHealth(), 0.01, "a pulse of 25 every second held");
        assertEquals(975 - 3 * 12.5, shp(foe), 0.01);
        assertTrue(foe.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertEquals(18000 - 3 * 500, UniqueSkillRig.magicule(p));
        assertEquals(30, UniqueSkillRig.skill(p, "helheims_claim").getCoolDown(1));

        // With no souls, ability 2 only reports no_souls; the later check of 16500 - 3000 shows
        // that this failed press spent no magicule.
        mine.setSoulPoints(0);
        out = Game.run("press helheims_claim 2 31");
        assertTrue(out.contains("tensura_minesura.hel.no_souls"), out);
        // The press spends 1000 of these 4000 souls, so the bonus is 1000 / 250 = 4: health falls
        // by 60 + 2 = 62 (365 to 303) and spiritual health by 150 + 4 = 154 (937.5 to 783.5).
        mine.setSoulPoints(4000);
        // At 1 health the heal can be measured: a quarter of the 62 toll is 15.5, so 16.5 is
        // expected.
        p.setHealth(1);
        out = Game.run("press helheims_claim 2 31");
        float bonus = 1000 / 250F;
        assertEquals(365 - (60 + bonus / 2), foe.getHealth(), 0.01, "60 + a bonus from the 1000 souls spent");
        assertEquals(937.5 - (150 + bonus), shp(foe), 0.01);
        assertTrue(foe.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.FEAR)));
        assertEquals(3000, mine.getSoulPoints(), "a quarter of the souls spent");
        assertEquals(1 + (60 + bonus / 2) * 0.25, p.getHealth(), 0.01, "a quarter of the toll heals");
        assertTrue(out.contains("tensura_minesura.hel.spent"), out);
        assertEquals(16500 - 3000, UniqueSkillRig.magicule(p));
    }

    @Test
    void killsGiveSoulsAndHelCatchesTheDying() {
        ServerPlayer p = UniqueSkillRig.player("p3hel2", 10000);
        Game.run("learn helheims_claim");
        LivingEntity prey = UniqueSkillRig.target(2);
        // The prey gets 10000 energy so that the kill below hands EP to the player; the expected
        // 20 souls come from 20000 * 0.1 / 100.
        UniqueSkillRig.energy(prey, 10000);
        Game.run("hurt 1000 " + prey.getId());
        assertEquals(20000 * 0.1 / 100, TensuraStorages.getExistenceFrom(p).getSoulPoints(), "1 soul per 100 EP gained");
        assertEquals(1, UniqueSkillRig.skill(p, "helheims_claim").getMastery(), 0.01);

        // Slotting is what arms the near-death catch, and the next tick at 2 health sets it off.
        UniqueSkillRig.slot(p, "helheims_claim", 0);
        // This foe stands 3 blocks away with 1000 spiritual health, so the catch's soul strike of
        // 60 shows as 940.
        LivingEntity foe = soulfulFoe(3);
        p.setHealth(2);
        String out = Game.run("tick");
        assertTrue(out.contains("tensura_minesura.hel.caught"), out);
        assertEquals(12, p.getAbsorptionAmount(), 0.01, "60% of max health as absorption");
        assertEquals(940, shp(foe), 0.01, "the foes near are struck in the soul");
        // A second tick with the player still low does not raise absorption again, because the
        // catch waits two minutes between uses.
        out = Game.run("tick");
        assertEquals(12, p.getAbsorptionAmount(), 0.01, "once per 2 minutes");
    }
}
