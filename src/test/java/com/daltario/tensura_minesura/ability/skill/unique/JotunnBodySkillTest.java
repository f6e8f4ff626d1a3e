/*
 * Tests Jotunn Body's toggled Frost Colossus form, its three pressed abilities and the passives it
 * grants while slotted. The first test depends on order: ability 0 only works once the form is
 * toggled on and a tick has applied it, and the magicule checks follow on from each cost paid
 * before them. The second test covers damage taken and hit back, the energy blockade put on a
 * player who attacks, and the chill from a chain of three hits.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class JotunnBodySkillTest {

    @AfterEach
    void logout() {
        UniqueSkillRig.logoutAll();
    }

    /**
     * Id of the scale attribute modifier that the form adds; its amount is 0.5 normally and 1.0
     * when amplified, and the modifier is absent once the form is toggled off.
     */
    private static final ResourceLocation SCALE = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "jotunn_scale");

    @Test
    void colossusAmplifyGlaciateAndPulse() {
        ServerPlayer p = UniqueSkillRig.player("p3jotunn", 10000);
        Game.run("learn jotunn_body");
        // Pressed before toggling, ability 0 only prints that the form is required.
        String out = Game.run("press jotunn_body 0");
        assertTrue(out.contains("Frost Colossus must be active!"), out);

        // The tick after toggling is what applies the scale, the armour of 10 and the strength
        // effect checked next.
        Game.run("toggle jotunn_body", "tick");
        assertEquals(0.5, p.getAttribute(Attributes.SCALE).getModifier(SCALE).amount(), 1e-9);
        assertEquals(10, p.getAttribute(Attributes.ARMOR).getValue(), 0.01);
        assertTrue(p.hasEffect(MobEffects.DAMAGE_BOOST));
        // A second press doubles the scale modifier and leaves magicule at 9600; a third press
        // shrinks it back and puts ability 0 on a 90 cooldown.
        Game.run("press jotunn_body 0");
        assertEquals(1.0, p.getAttribute(Attributes.SCALE).getModifier(SCALE).amount(), 1e-9, "amplified");
        assertEquals(9600, UniqueSkillRig.magicule(p));
        Game.run("press jotunn_body 0");
        assertEquals(0.5, p.getAttribute(Attributes.SCALE).getModifier(SCALE).amount(), 1e-9, "back to normal size");
        assertEquals(90, UniqueSkillRig.skill(p, "jotunn_body").getCoolDown(0));

        LivingEntity foe = UniqueSkillRig.sturdyTarget(5);
        // Held 9 ticks, ability 1 drains 100 magicule every 4 ticks, three times in all, and hits
        // the foe once for 10; the later storm hits fall in the foe's invulnerability frames, so
        // its health stays at 490. The owner keeps full health and gets only a level-0 slow, while
        // the foe gets level 1.
        Game.run("press jotunn_body 1 9");
        assertEquals(9600 - 3 * 100, UniqueSkillRig.magicule(p), "100 MP every 4 ticks");
        assertEquals(490, foe.getHealth(), 0.01, "10 water damage (then the foe's invulnerability frames)");
        assertEquals(1, foe.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertEquals(20, p.getHealth(), 0.01, "the owner is not caught in their own storm");
        assertEquals(0, p.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier(), "the owner is only slowed a little");
        assertEquals(22, UniqueSkillRig.skill(p, "jotunn_body").getCoolDown(1));

        // Clearing the frames lets the frost pulse land: 490 - 50 = 440, the slow rises to level
        // 2, and 3000 magicule is spent from 9300.
        foe.invulnerableTime = 0;
        Game.run("press jotunn_body 2");
        assertEquals(440, foe.getHealth(), 0.01, "a 50-damage frost pulse");
        assertEquals(2, foe.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertEquals(9300 - 3000, UniqueSkillRig.magicule(p));

        // Toggling off removes the scale modifier completely, so the lookup returns null rather
        // than 0, and removes the strength effect.
        Game.run("toggle jotunn_body");
        assertNull(p.getAttribute(Attributes.SCALE).getModifier(SCALE));
        assertFalse(p.hasEffect(MobEffects.DAMAGE_BOOST));
    }

    @Test
    void frostGiantBodyInASlot() {
        // Nothing is pressed in this test; the slot alone gives the passives checked here.
        ServerPlayer p = UniqueSkillRig.player("p3jotunn2", 1000);
        Game.run("learn jotunn_body");
        UniqueSkillRig.slot(p, "jotunn_body", 0);
        LivingEntity foe = UniqueSkillRig.sturdyTarget(2);
        // Water elemental damage from the foe is ignored outright, so health stays at 20.
        p.hurt(p.damageSources().source(TensuraDamageTypes.WATER_ELEMENTAL, foe), 10);
        assertEquals(20, p.getHealth(), 0.01, "water ignored");
        // A mob attack of 10 becomes 7 before the EP-based reduction that the rig computes, and
        // the attacker takes 10 water damage back, dropping from 500 to 490.
        p.hurt(p.damageSources().mobAttack(foe), 10);
        assertEquals(20 - UniqueSkillRig.afterEpReduction(p, 7), p.getHealth(), 0.01, "physical taken x0.7");
        assertEquals(490, foe.getHealth(), 0.01, "the attacker is hit back with 10 water");

        ServerPlayer rival = UniqueSkillRig.player("p3jotunn3", 1000);
        // Clears the frames left by the mob hit so that the rival's 1-damage hit registers and
        // puts an amplifier-3 energy blockade on the rival.
        p.invulnerableTime = 0;
        p.hurt(p.damageSources().playerAttack(rival), 1);
        assertEquals(3, rival.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.ENERGY_BLOCKADE)).getAmplifier());
        // Makes the skill owner the player that the following hurt commands act as.
        Game.run("as p3jotunn2");

        foe.invulnerableTime = 0;
        // Each of the three 10-damage hits clears the frames first, so all three count toward one
        // chain; the third adds chill and raises the slow to level 2.
        for (int i = 0; i < 3; i++) {
            foe.invulnerableTime = 0;
            Game.run("hurt 10 " + foe.getId());
        }
        assertTrue(foe.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.CHILL)), "the third hit of a chain chills");
        assertEquals(2, foe.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
    }
}
