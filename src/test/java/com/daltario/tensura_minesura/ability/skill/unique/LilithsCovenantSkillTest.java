/*
 * Tests Lilith's Covenant: the blood lance, the darkness bloom, the draining strike that may steal
 * a skill, the blood offering that gives one of the owner's skills to a nearby player, and the
 * holy weakness and night bonus. The first test follows magicule down from 200000 through each
 * cost, and resets the foe's health and invulnerability before a press so that each hit is
 * measured from 500. Skill theft is random, so it is retried up to 40 times with the cooldown
 * cleared each round. The gift test makes its choice through the shared offer table.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.subclass.IAbilityCreator;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.skill.CommonSkills;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LilithsCovenantSkillTest {

    @AfterEach
    void logout() {
        UniqueSkillRig.logoutAll();
    }

    @Test
    void lanceBloomAndToll() {
        ServerPlayer p = UniqueSkillRig.player("p3lilith", 200000);
        Game.run("learn liliths_covenant");
        ManasSkillInstance lilith = UniqueSkillRig.skill(p, "liliths_covenant");
        LivingEntity foe = UniqueSkillRig.sturdyTarget(5);

        // Held 45 ticks to cover the 40-tick cast; the lance costs 2000 to start, and its hit is
        // checked only as an upper bound of at least 70 damage, not as an exact value.
        Game.run("press liliths_covenant 0 45");
        assertEquals(200000 - 2000, UniqueSkillRig.magicule(p), "the blood lance's start cost after a 40-tick cast");
        assertTrue(foe.getHealth() <= 430.01, "the 70-damage lance hit: " + foe.getHealth());
        assertEquals(10, lilith.getCoolDown(0));

        // Reset to 500 with no frames, so the bloom's 220 darkness damage shows exactly as 280;
        // the bloom costs 3000, taking magicule from 198000 to 195000.
        foe.setHealth(500);
        foe.invulnerableTime = 0;
        Game.run("press liliths_covenant 1");
        assertEquals(280, foe.getHealth(), 0.01, "220 darkness in 8 blocks");
        assertEquals(1, foe.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.CORROSION)).getAmplifier());
        assertEquals(195000, UniqueSkillRig.magicule(p));

        // Gives the foe a skill to steal; Poison is the one looked for on the owner afterwards.
        SkillAPI.getSkillsFrom(foe).learnSkill(CommonSkills.POISON.get());
        // At 10 health, the drain's 30 heal fills the owner to the 20 cap.
        p.setHealth(10);
        boolean stolen = false;
        // Each round restores the foe and clears the cooldown before pressing, and the loop stops
        // at the first stolen message; at 25% a round, 40 misses in a row happen about once in a
        // hundred thousand runs.
        for (int i = 0; i < 40 && !stolen; i++) {
            foe.setHealth(500);
            foe.invulnerableTime = 0;
            lilith.setCoolDown(0, 2);
            String out = Game.run("press liliths_covenant 2");
            // The numbers are checked on the first round only: 500 - 90 = 410, and the owner
            // refilled from 10.
            if (i == 0) {
                assertEquals(410, foe.getHealth(), 0.01, "a 90-damage drain");
                assertEquals(20, p.getHealth(), 0.01, "that heals 30");
            }
            stolen = out.contains("tensura_minesura.lilith.stolen");
        }
        assertTrue(stolen, "a 25% chance to take a skill");
        assertTrue(SkillAPI.getSkillsFrom(p).getSkill(CommonSkills.POISON.get()).isPresent());

        // With the foe gone, the drain has no target and only reports no_target.
        foe.discard();
        lilith.setCoolDown(0, 2);
        String out = Game.run("press liliths_covenant 2");
        assertTrue(out.contains("tensura_minesura.lilith.no_target"), out);
    }

    @Test
    void offerBloodGiftsASkill() {
        ServerPlayer giver = UniqueSkillRig.player("p3lilith2", 10000);
        Game.run("learn liliths_covenant");
        // The friend is placed 3 blocks from the giver so that the offering can reach them.
        ServerPlayer friend = UniqueSkillRig.player("p3lilith3", 100);
        friend.moveTo(giver.getX(), giver.getY(), giver.getZ() + 3, 0, 0);
        // Makes the giver the acting player again before pressing.
        Game.run("as p3lilith2");

        // With no skill to give, the press reports nothing_to_give and spends no magicule.
        String out = Game.run("press liliths_covenant 3");
        assertTrue(out.contains("tensura_minesura.lilith.nothing_to_give"), out);
        assertEquals(10000, UniqueSkillRig.magicule(giver));

        SkillAPI.getSkillsFrom(giver).learnSkill(CommonSkills.SELF_REGENERATION.get());
        Game.run("press liliths_covenant 3");
        assertEquals(5000, UniqueSkillRig.magicule(giver));
        // The press costs 5000 and stores an offer for the giver instead of acting at once;
        // choosing Self Regeneration's index from that offer passes the skill over, messages both
        // players and puts ability 3 on a 60 cooldown.
        IAbilityCreator.Offer offer = IAbilityCreator.OFFERS.get(giver);
        int pick = offer.choices().indexOf(CommonSkills.SELF_REGENERATION.get().getRegistryName());
        out = UniqueSkillRig.capture(() -> IAbilityCreator.choose(giver, pick));
        assertTrue(SkillAPI.getSkillsFrom(friend).getSkill(CommonSkills.SELF_REGENERATION.get()).isPresent(), "the friend got the skill");
        assertTrue(out.contains("[to p3lilith2] tensura_minesura.lilith.gave"), out);
        assertTrue(out.contains("[to p3lilith3] tensura_minesura.lilith.received"), out);
        assertEquals(60, UniqueSkillRig.skill(giver, "liliths_covenant").getCoolDown(3));
    }

    @Test
    void holyHurtsAndTheNightEmpowers() {
        ServerPlayer p = UniqueSkillRig.player("p3lilith4", 100);
        Game.run("learn liliths_covenant");
        LivingEntity foe = UniqueSkillRig.sturdyTarget(2);
        // Holy damage of 4 is multiplied by 1.75 to give 7, which then goes through the rig's EP
        // reduction.
        p.hurt(p.damageSources().source(TensuraDamageTypes.HOLY_DAMAGE, foe), 4);
        assertEquals(20 - UniqueSkillRig.afterEpReduction(p, 7), p.getHealth(), 0.01, "holy taken x1.75");

        UniqueSkillRig.slot(p, "liliths_covenant", 0);
        // Saves the day time and sets it to night so the bonus applies; the finally block puts it
        // back even if an assertion fails.
        long time = p.serverLevel().getDayTime();
        p.serverLevel().setDayTime(18000);
        try {
            // At night, 10 physical becomes 12.5, taking the foe from 500 to 487.5, and 40 ticks
            // pass before regeneration is checked.
            Game.run("hurt 10 " + foe.getId(), "tick 40");
            assertEquals(487.5, foe.getHealth(), 0.01, "x1.25 at night");
            assertTrue(p.hasEffect(MobEffects.REGENERATION));
        } finally {
            p.serverLevel().setDayTime(time);
        }
    }
}
