/*
 * Checks the chosen one skill. The first test shows that learning it applies a curse: max health
 * cut to a fifth, Slowness, Weakness, Blindness, Fragility and dealt damage scaled by 0.02.
 * Forgetting the skill must lift that curse at once. The second test checks that slot 1 leaves the
 * caster alive with a cooldown, and that slot 0 kills the caster and sends a message to the
 * players.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ChosenOneSkillTest {

    @AfterEach
    void logout() {
        UniqueSkillRig.logoutAll();
    }

    @Test
    void curseWeakensAndLiftsWhenForgotten() {
        ServerPlayer p = UniqueSkillRig.player("p3chosen", 100);
        Game.run("learn chosen_one", "tick");
        // A base max health of 20 cut by 80% leaves 4.
        assertEquals(4, p.getMaxHealth(), 0.01, "-80% max health");
        assertEquals(2, p.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertEquals(4, p.getEffect(MobEffects.WEAKNESS).getAmplifier());
        assertTrue(p.hasEffect(MobEffects.BLINDNESS));
        assertTrue(p.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.FRAGILITY)));

        LivingEntity foe = UniqueSkillRig.sturdyTarget(2);
        // The player's 100-damage hit is scaled by 0.02 to 2, so the target goes from 500 to 498.
        Game.run("hurt 100 " + foe.getId());
        assertEquals(498, foe.getHealth(), 0.01, "damage dealt x0.02");

        // Forgetting the skill through the skill API must undo the curse with no tick in between,
        // bringing max health back to 20.
        SkillAPI.getSkillsFrom(p).forgetSkill(UniqueSkillRig.skill(p, "chosen_one"));
        assertEquals(20, p.getMaxHealth(), 0.01);
        assertFalse(p.hasEffect(MobEffects.BLINDNESS));
    }

    @Test
    void overdriveKillsAndTheServerMocks() {
        ServerPlayer p = UniqueSkillRig.player("p3chosen2", 100);
        Game.run("learn chosen_one");
        Game.run("press chosen_one 1");
        // Slot 1 must leave a cooldown of 8 on that slot and not kill the caster.
        assertEquals(8, UniqueSkillRig.skill(p, "chosen_one").getCoolDown(1), "Big Bang: a burp and a cooldown");
        assertTrue(p.isAlive());

        String out = Game.run("press chosen_one 0");
        assertTrue(p.isDeadOrDying(), "Ragnarok Overdrive kills the caster");
        // With (?s) the pattern's .* spans newlines, so it finds a line addressed "[to Dev]" that
        // names the caster anywhere in the output.
        assertTrue(out.matches("(?s).*\\[to Dev\\] [^\\n]*p3chosen2.*"), "every player hears about it: " + out);
    }
}
