/*
 * Exercises four magics: a wind blessing, an eclipse beam, a bolt storm and a charged fireball,
 * plus the rule that grants Children of Wind. Tests drive skills through Game.run commands and
 * read back magicule, cooldowns, effects and target health against a 500 baseline. To probe damage
 * hooks, some tests hurt the target directly with a damage source built from the skill instance.
 * Passive bonuses that need the skill slotted are set up through slot(). Those tests empty slot 0
 * again before they end.
 */
package com.daltario.tensura_minesura.ability.magic;

import static com.daltario.tensura_minesura.ability.AbilityFixtures.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

class LordMagicTest {

    /**
     * Puts the learned skill into ability slot 0 with mode 0. Callers clear it by setting the slot
     * to null.
     */
    private static void slot(ServerPlayer p, String skill) {
        TensuraStorages.getAbilityFrom(p).setSlot(0, skill(p, skill).getSkill(), 0);
    }

    /**
     * Raises max magicule to 100000 first, then sets the current amount, so the amount asked for
     * stays within the maximum.
     */
    private static void fill(ServerPlayer p, double magicule) {
        EnergyHelper.setMaxMagicule(p, 100_000);
        TensuraStorages.getExistenceFrom(p).setMagicule(magicule);
    }

    @Test
    void childrenOfWindOnlyForElvesThenBoostsWindAndEchoesHits() {
        ServerPlayer p = caster("p7wind", 307900.5, 50_000, 0);
        p.setXRot(0);
        Game.run("learn children_of_wind");
        // As a non-elf, the press is refused with an actionbar key and costs nothing.
        String out = Game.run("press children_of_wind");
        assertTrue(out.contains("[to p7wind actionbar] tensura_minesura.magic.children_of_wind.not_elf"), out);
        assertEquals(50_000, magicule(p), 1e-6);

        Game.run("race tensura:elf");
        // Refills magicule after the race change before pressing again.
        fill(p, 50_000);
        Game.run("press children_of_wind");
        // The blessing costs 40000 (50000 → 10000). Wind Protection lasts 2400 ticks (±1) and the
        // cooldown is 180.
        assertEquals(10_000, magicule(p), 1e-6);
        assertEquals(2400, p.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.WIND_PROTECTION)).getDuration(), 1);
        assertEquals(180, skill(p, "children_of_wind").getCoolDown(0));

        LivingEntity t = target(307900.5, 65, 2);
        // A physical hit deals ATK once plus a 45 % echo, so the target loses ATK × 1.45.
        Game.run("attack " + t.getId());
        float fist = (float) p.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE);
        assertEquals(500 - fist * 1.45f, t.getHealth(), 1e-3, "a physical hit echoes 45 % as wind");
        t.setHealth(500);
        // Clearing invulnerableTime keeps the next hurt call from being swallowed by the
        // invulnerability window of the last hit.
        t.invulnerableTime = 0;
        ManasSkillInstance wind = skill(p, "children_of_wind");
        // 10 wind damage from the skill's own source is boosted ×1.3 to 13: 500 → 487.
        t.hurt(((TensuraSkill) wind.getSkill()).createSource(wind, p, TensuraDamageTypes.WIND_ELEMENTAL, 0), 10);
        assertEquals(487, t.getHealth(), 1e-3, "wind damage ×1.3");

        // Once the blessing is over, no more boost.
        wind.getOrCreateTag().putLong("windUntil", 0);
        t.setHealth(500);
        t.invulnerableTime = 0;
        // With windUntil at 0, the same 10 wind damage lands unboosted: 500 → 490.
        t.hurt(((TensuraSkill) wind.getSkill()).createSource(wind, p, TensuraDamageTypes.WIND_ELEMENTAL, 0), 10);
        assertEquals(490, t.getHealth(), 1e-3);
    }

    /** Logs in a player of the race who has learned and mastered Children of Wind's four wind magics. */
    private static ServerPlayer windMaster(String name, String race) {
        Game.run("login " + name, "race " + race);
        ServerPlayer p = Game.MAIN.player;
        // Each magic is learned as the player, then mastered to 100 with the dev edit command.
        // "as" switches which account runs the commands.
        for (String magic : new String[] {"wind_protection", "tornado_blade", "aerial_blade", "wind_blade"})
            Game.run("as " + name, "learn tensura:" + magic, "as Dev", "/tensura edit " + name + " ability mastery tensura:" + magic + " 100");
        return p;
    }

    @Test
    void childrenOfWindIsAcquiredByAnElfWithTheFourWindMagicsMasteredOnceItsEPChanges() {
        ServerPlayer elf = windMaster("p7wind_elf", "tensura:elf");
        ServerPlayer human = windMaster("p7wind_human", "tensura:human");
        // Both players start below 50000 EP.
        assertTrue(TensuraStorages.getExistenceFrom(elf).getEP() < 50_000);
        assertTrue(SkillAPI.getSkillsFrom(elf).getSkill(id("children_of_wind")).isEmpty(), "not before the EP changes");
        // Acquisition is checked when EP changes, so this edit triggers it. The human, with the
        // same four magics mastered, still does not get the skill.
        Game.run("/tensura edit p7wind_elf ep 50000", "/tensura edit p7wind_human ep 50000");
        assertTrue(SkillAPI.getSkillsFrom(elf).getSkill(id("children_of_wind")).isPresent());
        assertTrue(SkillAPI.getSkillsFrom(human).getSkill(id("children_of_wind")).isEmpty(), "elves only");
    }

    @Test
    void eclipseCannonFiresAHeldBeamAndSlottedDarknessAddsAntiSkillAndLight() {
        ServerPlayer p = caster("p7eclipse", 308000.5, 45_000, 0);
        p.setXRot(0);
        // Same x and 8 blocks ahead at head height, on the beam's path.
        LivingEntity t = target(308000.5, 66.2, 8);
        Game.run("learn eclipse_cannon", "press eclipse_cannon 0 20");
        // A 20-tick hold releases before the 30-tick cast, so there is no cost, no damage and no
        // cooldown.
        assertEquals(45_000, magicule(p), 1e-6, "released before the 30-tick cast");
        assertEquals(500, t.getHealth(), 1e-3);
        assertFalse(skill(p, "eclipse_cannon").onCoolDown(0));

        // A 32-tick hold fires: 45000 - 40000 = 5000. The target takes one 55 hit.
        Game.run("press eclipse_cannon 0 32");
        assertEquals(5_000, magicule(p), 1e-6, "40000 to fire");
        assertEquals(445, t.getHealth(), 1e-3, "one beam hit of 55");
        assertNull(t.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.ANTI_SKILL)), "not slotted");
        assertEquals(20, skill(p, "eclipse_cannon").getCoolDown(0));

        // Slotted: darkness damage by the caster adds Anti-Skill and half again as light.
        slot(p, "eclipse_cannon");
        ManasSkillInstance eclipse = skill(p, "eclipse_cannon");
        t.setHealth(500);
        t.invulnerableTime = 0;
        // 20 darkness damage plus half of it again as light (10) makes 30: 500 → 470. Anti-Skill
        // is applied for 60 ticks.
        t.hurt(((TensuraSkill) eclipse.getSkill()).createSource(eclipse, p, TensuraDamageTypes.DARKNESS_ELEMENTAL, 0), 20);
        assertEquals(470, t.getHealth(), 1e-3);
        assertEquals(60, t.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.ANTI_SKILL)).getDuration());
        TensuraStorages.getAbilityFrom(p).setSlot(0, null, 0);
    }

    @Test
    void heavensWrathCallsBoltsOnTheNearestEveryFiveSeconds() {
        ServerPlayer p = caster("p7wrath", 308100.5, 10_000, 0);
        // 5 blocks away, inside the 14-block radius. The second target is 30 blocks away, outside
        // it.
        LivingEntity near = target(308105.5, 65, 0.5);
        LivingEntity far = target(308130.5, 65, 0.5);
        // One tick after the press, 8000 has been spent and the first bolt has hit: 500 - 35 =
        // 465.
        Game.run("learn heavens_wrath", "press heavens_wrath", "tick");
        assertEquals(2_000, magicule(p), 1e-6);
        assertEquals(50, skill(p, "heavens_wrath").getCoolDown(0));
        assertEquals(465, near.getHealth(), 1e-3, "a bolt of 35");
        assertEquals(500, far.getHealth(), 1e-3, "outside r14");
        assertEquals(20, p.getHealth(), 1e-3, "the caster is spared");
        // 100 ticks later the second bolt lands: 430.
        Game.run("tick 100");
        assertEquals(430, near.getHealth(), 1e-3);
        // 500 more ticks leave six bolts in all, 500 - 210 = 290. There is no seventh bolt.
        Game.run("tick 500");
        assertEquals(500 - 6 * 35, near.getHealth(), 1e-3, "six pulses, then the storm ends");

        // Refilling magicule shows that the refusal comes from the cooldown, not from a lack of
        // magicule.
        TensuraStorages.getExistenceFrom(p).setMagicule(10_000);
        Game.run("press heavens_wrath");
        assertEquals(10_000, magicule(p), 1e-6, "on cooldown");
    }

    @Test
    void infernoBurstChargesThenThrowsAFireball() {
        ServerPlayer p = caster("p7inferno", 308200.5, 10_000, 0);
        p.setXRot(0);
        LivingEntity t = target(308200.5, 66.2, 8);
        Game.run("learn inferno_burst");
        // A 10-tick hold only shows the 0.3 power scale on the actionbar. Nothing is fired.
        String out = Game.run("press inferno_burst 0 10", "tick 40");
        assertTrue(out.contains("[to p7inferno actionbar] tensura.skill.power_scale(0.3)"), out);
        assertEquals(10_000, magicule(p), 1e-6, "a short tap fires nothing and costs nothing");
        assertEquals(500, t.getHealth(), 1e-3);

        // A 31-tick hold reaches charge level 1 and costs 6000. The fireball reaches the target 8
        // blocks ahead within 30 ticks.
        Game.run("press inferno_burst 0 31", "tick 30");
        assertEquals(4_000, magicule(p), 1e-6);
        assertEquals(460, t.getHealth(), 1e-3, "charge level 1: 40");
        assertEquals(15, skill(p, "inferno_burst").getCoolDown(0), 1);

        // Slotted: the bullet's hit ignites and burns for a fifth more.
        slot(p, "inferno_burst");
        // Clearing the cooldown and refilling let the slotted cast start like the first one.
        skill(p, "inferno_burst").setCoolDown(0, 0);
        TensuraStorages.getExistenceFrom(p).setMagicule(10_000);
        t.setHealth(500);
        Game.run("press inferno_burst 0 31", "tick 30");
        // Burning for a fifth more adds 40 / 5 = 8: 500 - 48 = 452.
        assertEquals(500 - 40 - 8, t.getHealth(), 1e-3);
        assertTrue(t.isOnFire());
        TensuraStorages.getAbilityFrom(p).setSlot(0, null, 0);
    }
}
