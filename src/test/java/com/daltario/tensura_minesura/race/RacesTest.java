/*
 * Checks each of the mod's race lines through its entry point: eating and accepting the race item,
 * setting the race by command, or evolving with RaceRig.evolve. The tests then read the resulting
 * race id, learned skills, attributes and Aura or Magicule figures, and for some races drive
 * damage, sunlight, screens or a relog. Damage checks run inside RaceRig.withoutEpReduction, so
 * the health numbers show the race's own multipliers, against mobs with 500 health and no EP. Each
 * test uses its own player at its own x coordinate and logs out at the end.
 */
package com.daltario.tensura_minesura.race;

import static com.daltario.tensura_minesura.race.RaceRig.eatAndAccept;
import static com.daltario.tensura_minesura.race.RaceRig.evolve;
import static com.daltario.tensura_minesura.race.RaceRig.has;
import static com.daltario.tensura_minesura.race.RaceRig.join;
import static com.daltario.tensura_minesura.race.RaceRig.race;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.ability.skill.intrinsic.cursed.CurseState;
import com.daltario.tensura_minesura.ability.skill.intrinsic.nightmare.NightmareData;
import com.daltario.tensura_minesura.race.anvilborn.AnvilbornRacesConfig;
import com.daltario.tensura_minesura.race.construct.LivingConstructRacesConfig;
import com.daltario.tensura_minesura.race.cursed.CursedRacesConfig;
import com.daltario.tensura_minesura.race.majin.MajinRacesConfig;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.resist.ResistSkill;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;

/** The mod's race lines: entered through their item's offer (or evolution), with what each race does. */
class RacesTest {

    /**
     * Counts the learned skills that are Tensura resistances, the figure the soul and construct
     * tests check.
     */
    private static long resistances(ServerPlayer p) {
        return SkillAPI.getSkillsFrom(p).getLearnedSkills().stream().filter(s -> s.getSkill() instanceof ResistSkill).count();
    }

    @Test
    void anvilbornDwarfIsTheForgebornEvolution() {
        ServerPlayer p = join("p6anvil", 17000.5);
        // Setting the race directly skips the item and starts from the Forgeborn stage.
        Game.run("race forgeborn_dwarf");
        assertTrue(has(p, "divine_forge"), "Divine Forge learned on set");
        assertEquals(0.8, p.getAttributeValue(Attributes.SCALE), 1e-9, "dwarves are smaller");
        // Evolving goes to the race's default evolution, which for the Forgeborn Dwarf is the
        // Anvilborn Dwarf.
        evolve(p);
        assertEquals("tensura_minesura:anvilborn_dwarf", race(p));
        assertTrue(has(p, "divine_forge"));
        assertEquals(0.8, p.getAttributeValue(Attributes.SCALE), 1e-9);
        // The test expects 2 plus the configured Anvilborn attack bonus.
        assertEquals(2 + AnvilbornRacesConfig.ANVILBORN_DWARF.attack.get(), p.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        // The test expects the maximum Aura at the midpoint of the configured minimum and maximum.
        assertEquals((AnvilbornRacesConfig.ANVILBORN_DWARF.minAura.get() + AnvilbornRacesConfig.ANVILBORN_DWARF.maxAura.get()) / 2,
                EnergyHelper.getMaxAura(p), 1e-6);
        Game.run("logout");
    }

    @Test
    void cursedRaceDescendsTheNineCircles() {
        ServerPlayer p = join("p6cursed", 17100.5);
        String out = eatAndAccept("the_curse");
        assertTrue(out.contains("§4§lYou should not have done that."), out);
        assertEquals("tensura_minesura:cursed_race", race(p));
        assertEquals(666, EnergyHelper.getMaxAura(p), 1e-6);
        assertEquals(666, EnergyHelper.getMaxMagicule(p), 1e-6);
        // The current Magicule starts full, at the same 666 as the maximum.
        assertEquals(666, TensuraStorages.getExistenceFrom(p).getMagicule(), 1e-6);
        assertEquals(1, CurseState.getCircle(p));
        // Seven evolutions take the race from circle 1 to circle 8, with the cursed intrinsic kept
        // at each step.
        for (int circle = 2; circle <= 8; circle++) {
            evolve(p);
            assertEquals(circle, CurseState.getCircle(p), race(p));
            assertTrue(has(p, "cursed_intrinsic"));
        }
        assertEquals("tensura_minesura:circle_fraud", race(p));
        // The ninth evolution leaves Fraud for Treachery, which counts as circle 9.
        evolve(p);
        assertEquals("tensura_minesura:circle_treachery", race(p));
        assertEquals(9, CurseState.getCircle(p), "Treachery counts as every circle");
        // p.received holds the chat messages sent to the player, which the test searches for the
        // Treachery message.
        assertTrue(p.received.stream().anyMatch(m -> m.contains("Every circle you have crossed closes in on you at once.")));
        Game.run("logout");
    }

    @Test
    void blessedRaceBreaksTheCurseAndStrikesWithHolyLight() {
        ServerPlayer p = join("p6blessed", 17200.5);
        // The blessed race is reached from the last circle, so the test sets Treachery directly
        // and evolves once.
        Game.run("race circle_treachery");
        evolve(p);
        // The extra tick lets the server task that removes the cursed intrinsic run before the
        // checks.
        Game.run("tick");
        assertEquals("tensura_minesura:blessed_race", race(p));
        assertFalse(has(p, "cursed_intrinsic"), "revoked through /tensura edit on the next server task");
        assertTrue(has(p, "blessed_one"));
        assertTrue(p.received.contains("§f§lYou have broken the curse."), String.valueOf(p.received));
        assertEquals(CursedRacesConfig.BLESSED_MIN_MAGICULE.get(), TensuraStorages.getExistenceFrom(p).getMagicule(), 1e-6);
        assertEquals(20 + CursedRacesConfig.BLESSED_MAX_HEALTH.get(), p.getMaxHealth(), 1e-6);

        // The mob starts at 500 health and has no Aura or Magicule.
        LivingEntity mob = RaceRig.mob(17202.5, 65, 0.5);
        RaceRig.withoutEpReduction(() -> {
            Game.run("hurt 10 " + mob.getId());
            // 500 − 10 × 2 = 480, so the plain 10-point hit is re-dealt as holy damage and
            // doubled.
            assertEquals(480, mob.getHealth(), 1e-3, "a plain hit is re-dealt as holy damage ×2");
            // Resetting the invulnerability ticks lets the second hit land straight after the
            // first.
            mob.invulnerableTime = 0;
            mob.hurt(TensuraDamageTypes.getEntityDamageSource(p.level(), TensuraDamageTypes.HOLY_DAMAGE, p), 10);
            // 480 − 10 = 470, so holy damage from the player is not doubled again.
            assertEquals(470, mob.getHealth(), 1e-3, "holy damage itself is kept");
        });
        Game.run("logout");
    }

    @Test
    void soulRaceHasFiveHealthFliesAndRefusesResistances() {
        ServerPlayer p = join("p6soul", 17300.5);
        // Blood Frenzy is learned first so the test can show that accepting the soul race erases
        // it.
        Game.run("learn blood_frenzy");
        String out = eatAndAccept("the_soul");
        assertTrue(out.contains("You are now a §3§lLesser Soul"), out);
        assertEquals("tensura_minesura:lesser_soul", race(p));
        assertFalse(has(p, "blood_frenzy"), "accepting erases non-unique skills");
        assertTrue(has(p, "soul_link"));
        assertEquals(5, p.getMaxHealth(), 1e-6);
        assertEquals(500, EnergyHelper.getMaxAura(p), 1e-6);
        assertEquals(1500, EnergyHelper.getMaxMagicule(p), 1e-6);

        // The learn command reports the resistance as not learned while the player is a soul.
        assertTrue(Game.run("learn tensura:heat_resistance").contains("not learned tensura:heat_resistance"), "resistances are refused");
        // Activating the race ability turns flight on, and activating it again turns it off.
        RaceAPI.getRaceFrom(p).activateAbility();
        assertTrue(p.getAbilities().mayfly && p.getAbilities().flying, "the race ability gives flight");
        RaceAPI.getRaceFrom(p).activateAbility();
        assertFalse(p.getAbilities().mayfly || p.getAbilities().flying, "and takes it back");

        // Resistances and Possession learned before becoming a soul go at the next 100-tick mark.
        Game.run("race tensura:human", "learn tensura:heat_resistance", "race medium_soul", "learn tensura:possession");
        assertEquals(1, resistances(p));
        assertTrue(has(p, "tensura:possession"));
        // After 100 ticks the periodic check has run, and both the resistance and Possession are
        // gone.
        Game.run("tick 100");
        assertEquals(0, resistances(p));
        assertFalse(has(p, "tensura:possession"));
        Game.run("logout");
    }

    @Test
    void constructRaceIsForgedWithTwelveResistances() {
        ServerPlayer p = join("p6construct", 17400.5);
        String out = eatAndAccept("construct_heart");
        assertTrue(out.contains("You are a §8§lLiving Construct"), out);
        // The construct starts with 2012 maximum Aura and 100 maximum Magicule.
        assertEquals(2012, EnergyHelper.getMaxAura(p), 1e-6);
        assertEquals(100, EnergyHelper.getMaxMagicule(p), 1e-6);
        assertTrue(has(p, "construct_intrinsic"));
        assertEquals(12, resistances(p));
        assertEquals(20 + LivingConstructRacesConfig.LIVING_CONSTRUCT.maxHealth.get(), p.getMaxHealth(), 1e-6);
        evolve(p);
        assertEquals("tensura_minesura:advanced_construct", race(p));
        assertEquals(20 + LivingConstructRacesConfig.ADVANCED_CONSTRUCT.maxHealth.get(), p.getMaxHealth(), 1e-6);
        // The Advanced Construct keeps all 12 resistances from the first stage.
        assertEquals(12, resistances(p));
        // Two more evolutions go through a middle stage to the Divine Construct.
        evolve(p);
        evolve(p);
        assertEquals("tensura_minesura:divine_construct", race(p));
        Game.run("logout");
    }

    @Test
    void majinRaceHungersShunsTheSunAndFearsHolyLight() {
        ServerPlayer p = join("p6majin", 17500.5);
        String out = eatAndAccept("cursed_flesh");
        assertTrue(out.contains("You rise again as a §4§lJiangshi"), out);
        assertEquals(36000, EnergyHelper.getMaxAura(p), 1e-6);
        assertTrue(has(p, "feast"));
        // Forty ticks at noon under a clear sky give the sun debuffs; RaceRig.atClearNoon then
        // restores the time and weather.
        RaceRig.atClearNoon(() -> Game.run("tick 40"));
        assertNotNull(p.getEffect(MobEffects.HUNGER));
        // Amplifier 3 is level IV.
        assertEquals(3, p.getEffect(MobEffects.WEAKNESS).getAmplifier(), "Jiangshi: sun debuffs at IV");
        assertEquals(3, p.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());

        RaceRig.withoutEpReduction(() -> {
            // Starting from 40 health keeps both hits well clear of death.
            p.setHealth(40);
            p.hurt(p.damageSources().generic(), 2);
            // A 2-point generic hit takes exactly 2, so other damage is not changed.
            assertEquals(38, p.getHealth(), 1e-3);
            p.invulnerableTime = 0;
            p.hurt(p.damageSources().source(TensuraDamageTypes.HOLY_DAMAGE), 2);
            // Holy damage is multiplied by the configured Majin holy multiplier.
            assertEquals(38 - 2 * MajinRacesConfig.HOLY_DAMAGE_MULTIPLIER.get(), p.getHealth(), 1e-3);
        });
        // Two rotten flesh are eaten, 32 ticks each, so the evolve report shows 2 of the 200
        // needed.
        Game.run("give minecraft:rotten_flesh 2", "use", "tick 32", "use", "tick 32");
        assertTrue(Game.run("evolve").contains("evolution to tensura_minesura:aoyin: 36% (EP 72000/100000 72%, minecraft:rotten_flesh eaten 2/200 1%)\nnot ready"));
        // RaceRig.evolve does not wait for the requirements, so the race still moves to Aoyin.
        evolve(p);
        assertEquals("tensura_minesura:aoyin", race(p));
        Game.run("logout");
    }

    @Test
    void facelessRaceAmbushesHarderEachTier() {
        ServerPlayer p = join("p6faceless", 17600.5);
        String out = eatAndAccept("hollow_mask");
        assertTrue(out.contains("A §5§lHollow Mimic"), out);
        assertEquals(500, EnergyHelper.getMaxAura(p), 1e-6);
        assertEquals(2000, EnergyHelper.getMaxMagicule(p), 1e-6);
        assertTrue(has(p, "mimicry"));

        // The mob stands 2 blocks along +Z, in front of the player.
        LivingEntity mob = RaceRig.mob(17600.5, 65, 2.5);
        RaceRig.withoutEpReduction(() -> {
            // Pressing Mimicry primes an ambush, which the next hit uses.
            Game.run("press mimicry 0", "hurt 10 " + mob.getId());
            // 500 − 10 × 1.5 = 485.
            assertEquals(485, mob.getHealth(), 1e-3, "Hollow Mimic ambush ×1.5");
            evolve(p);
            assertEquals("tensura_minesura:faceless_stalker", race(p));
            mob.invulnerableTime = 0;
            // The ambush is primed again by setting the persistent flag directly instead of
            // pressing the skill.
            p.getPersistentData().putBoolean("MimicryAmbushPrimed", true);
            Game.run("hurt 10 " + mob.getId());
            // 485 − 10 × 2 = 465.
            assertEquals(465, mob.getHealth(), 1e-3, "Faceless Stalker ambush ×2");
        });
        Game.run("logout");
    }

    @Test
    void chimeraRaceGrowsItsBodyBudget() {
        ServerPlayer p = join("p6chimera", 17700.5);
        String out = eatAndAccept("chimeric_cell");
        assertTrue(out.contains("You are now a §2§lLarval Chimera"), out);
        assertEquals(1000, EnergyHelper.getMaxMagicule(p), 1e-6);
        assertTrue(has(p, "chimeric_form"));
        // The Larval Chimera starts with 0 of 5 Body Points spent.
        assertTrue(Game.run("press chimeric_form", "screen").contains("Body Points  0 §7/ §f5"));
        Game.run("click 7", "click 8"); // legs → Frog (cost 1), apply
        // The Frog legs add a jump strength modifier with amount 1.0.
        assertEquals(1.0, p.getAttribute(Attributes.JUMP_STRENGTH).getModifier(RaceRig.id("chimera_jump")).amount(), 1e-9);
        // Removing the modifier by hand shows that it comes back from the race change and not from
        // an earlier state.
        p.getAttribute(Attributes.JUMP_STRENGTH).removeModifier(RaceRig.id("chimera_jump"));
        evolve(p);
        assertEquals("tensura_minesura:chimera_lesser", race(p));
        assertNotNull(p.getAttribute(Attributes.JUMP_STRENGTH).getModifier(RaceRig.id("chimera_jump")), "the body is reapplied on set");
        // After evolving, the single point spent on the Frog legs is counted against the larger
        // budget of 10.
        assertTrue(Game.run("press chimeric_form", "screen").contains("Body Points  1 §7/ §f10"));
        Game.run("click 9", "logout");
    }

    @Test
    void nightmareRaceRollsItsAspectAndFlawOnce() {
        ServerPlayer p = join("p6nightmare", 17800.5);
        String out = eatAndAccept("the_nightmare");
        assertTrue(out.contains("§dYou survived the First Nightmare. You are a §5Sleeper§d."), out);
        assertTrue(out.contains("Your Aspect: ") && out.contains("Your Flaw: "), out);
        assertEquals(1000, EnergyHelper.getMaxAura(p), 1e-6);
        assertTrue(has(p, "nightmare_spell"));
        // The Sleeper starts at rank 1.
        assertEquals(1, NightmareData.rank(p));
        String aspect = p.getPersistentData().getString(NightmareData.PD_ASPECT);
        String flaw = p.getPersistentData().getString(NightmareData.PD_FLAW);
        // An empty aspect would mean no aspect was rolled when the race was accepted.
        assertNotEquals("", aspect);
        evolve(p);
        assertEquals(2, NightmareData.rank(p));
        assertTrue(p.received.contains("§5✦ Your Soul Core ascends. Your Aspect grows stronger."));
        // Both the aspect and the flaw are unchanged after evolving to rank 2, so they are rolled
        // only once.
        assertEquals(aspect, p.getPersistentData().getString(NightmareData.PD_ASPECT), "not re-rolled");
        assertEquals(flaw, p.getPersistentData().getString(NightmareData.PD_FLAW));
        Game.run("logout");
    }

    @Test
    void divineElementalLeavesSpiritualFormOnLogin() {
        ServerPlayer p = join("p6elemental", 17900.5);
        // Spiritual form is set by the operator Dev through /tensura edit, and the player then
        // relogs.
        Game.run("as Dev", "/tensura edit p6elemental spiritual_form true", "as p6elemental", "logout", "login p6elemental");
        // Without the divine elemental race, spiritual form stays on after the relog.
        assertTrue(TensuraStorages.getExistenceFrom(p).isSpiritualForm(), "only a divine elemental");
        Game.run("race mysticism:divine_elemental", "as Dev", "/tensura edit p6elemental spiritual_form true", "as p6elemental",
                "logout", "login p6elemental");
        // The relog keeps the same player object, so reading from p after it still shows that
        // player's state.
        assertSame(p, Game.MAIN.player, "the same player data after the relog");
        // As a divine elemental the player leaves spiritual form on login.
        assertFalse(TensuraStorages.getExistenceFrom(p).isSpiritualForm());
        Game.run("logout");
    }
}
