/*
 * Checks Blood Frenzy on a player joined through RaceRig. Toggling it on starts a frenzy that
 * climbs one Insanity level every six seconds up to ten. At the top level it adds 20 % to the
 * player's damage and heals by the whole boosted hit, up to full health. Toggling it off removes
 * the effect and stops the climb.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.race.RaceRig;

import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

class BloodFrenzyTest {

    @Test
    void bloodFrenzyClimbsALevelEverySixSecondsUpToTen() {
        ServerPlayer p = RaceRig.join("p6frenzy", 18000.5);
        // getEffect takes a Holder, so the registered effect is wrapped once and reused.
        var insanity = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(TensuraMobEffects.INSANITY.get());
        LivingEntity mob = RaceRig.mob(18002.5, 65, 0.5);
        String out = Game.run("tick", "learn blood_frenzy", "toggle blood_frenzy");
        assertTrue(out.contains("§4Blood Frenzy§r §fThe hunger takes hold"), out);

        RaceRig.withoutEpReduction(() -> {
            Game.run("hurt 10 " + mob.getId());
            assertEquals(490, mob.getHealth(), 1e-3, "level 0: no boost yet");
            // 125 ticks pass the first six-second step of 120 ticks, giving amplifier 0. The next
            // 1200 ticks reach the cap, amplifier 9.
            Game.run("tick 125");
            assertEquals(0, p.getEffect(insanity).getAmplifier(), "level 1: Insanity I");
            Game.run("tick 1200");
            assertEquals(9, p.getEffect(insanity).getAmplifier(), "capped at level 10: Insanity X");
            p.setHealth(5);
            mob.invulnerableTime = 0;
            Game.run("hurt 10 " + mob.getId());
            // The capped frenzy turns 10 damage into 12, and healing by 12 lifts 5 to 17.
            assertEquals(478, mob.getHealth(), 1e-3, "+20 % damage");
            assertEquals(17, p.getHealth(), 1e-3, "100 % lifesteal of the boosted hit");
            mob.invulnerableTime = 0;
            Game.run("hurt 10 " + mob.getId());
            assertEquals(20, p.getHealth(), 1e-3, "lifesteal stops at full health");
            p.setHealth(5);
            // invulnerableTime is not reset here, so the hit is blocked and heals nothing.
            Game.run("hurt 10 " + mob.getId());
            assertEquals(5, p.getHealth(), 1e-3, "a hit the mob's hurt cooldown stops heals nothing");
        });

        out = Game.run("toggle blood_frenzy");
        assertTrue(out.contains("the bloodlust fades"), out);
        assertNull(p.getEffect(insanity));
        Game.run("tick 130");
        assertFalse(p.hasEffect(insanity), "no frenzy while off");
        Game.run("logout");
    }
}
