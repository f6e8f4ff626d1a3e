/*
 * Tests Myrddin: a space ray, a Mastery of Magic ability that engraves a fully mastered magic into
 * the skill's tag, and the passives it gives when slotted and toggled. Mastery of Magic is checked
 * against gates in turn: first the skill itself must be at maximum mastery, then a fully mastered
 * magic must be learned, and only then does it open an offer to choose from. The second test also
 * shows the toggled Font draining magicule each second and closing when the pool runs dry, and the
 * frail body's physical damage multipliers.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.subclass.IAbilityCreator;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MyrddinSkillTest {

    @AfterEach
    void logout() {
        UniqueSkillRig.logoutAll();
    }

    @Test
    void infiniteHorizonAndMasteryOfMagic() {
        ServerPlayer p = UniqueSkillRig.player("p3merlin", 10000);
        Game.run("learn myrddin");
        ManasSkillInstance myrddin = UniqueSkillRig.skill(p, "myrddin");
        LivingEntity foe = UniqueSkillRig.sturdyTarget(8);

        // 45 ticks cover the 40-tick cast; the ray costs 2000 to start, and since it is magic
        // damage the full 60 is expected, checked as an upper bound of 440.
        Game.run("press myrddin 0 45");
        assertEquals(8000, UniqueSkillRig.magicule(p), "the ray's start cost after the 40-tick cast");
        assertTrue(foe.getHealth() <= 440.01, "the 60-damage space ray (magic, not halved): " + foe.getHealth());
        assertEquals(10, myrddin.getCoolDown(0));

        String out = Game.run("press myrddin 1");
        assertTrue(out.contains("tensura_minesura.myrddin.not_mastered"), out);
        // Full mastery passes the first gate; with no mastered magic learned, the press reports
        // no_mastered_magic.
        myrddin.setMastery(myrddin.getMaxMastery());
        out = Game.run("press myrddin 1");
        assertTrue(out.contains("tensura_minesura.myrddin.no_mastered_magic"), out);

        Game.run("learn faerie_lights");
        ManasSkillInstance lights = UniqueSkillRig.skill(p, "faerie_lights");
        lights.setMastery(lights.getMaxMastery());
        // With Faerie Lights mastered, the offer lists only that skill; choosing index 0 stores
        // its id under CreatedSkill and starts the 60 cooldown.
        Game.run("press myrddin 1");
        IAbilityCreator.Offer offer = IAbilityCreator.OFFERS.get(p);
        assertEquals(java.util.List.of(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "faerie_lights")), offer.choices());
        out = UniqueSkillRig.capture(() -> IAbilityCreator.choose(p, 0));
        assertTrue(out.contains("tensura_minesura.myrddin.engraved"), out);
        assertEquals("tensura_minesura:faerie_lights", myrddin.getOrCreateTag().getString("CreatedSkill"));
        assertEquals(60, myrddin.getCoolDown(1));
    }

    @Test
    void fontOfMagiculeAndFrailBody() {
        ServerPlayer p = UniqueSkillRig.player("p3merlin2", 1000);
        Game.run("learn myrddin");
        // After one tick, the slot alone doubles magicule regeneration and adds the magic barrier
        // and a level-3 magicule regeneration effect.
        UniqueSkillRig.slot(p, "myrddin", 0);
        Game.run("tick");
        assertEquals(2.0, p.getAttribute(TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER)
                .getModifier(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "myrddin_regen")).amount(), 1e-9);
        assertTrue(p.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_BARRIER)));
        assertEquals(3, p.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.MAGICULE_REGENERATION)).getAmplifier());

        // Toggling the Font lowers the regeneration effect to level 1 and drains 100 magicule a
        // second, 1000 to 900 over 20 ticks.
        Game.run("toggle myrddin", "tick 20");
        assertEquals(1, p.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.MAGICULE_REGENERATION)).getAmplifier(),
                "the Font shares a weaker regeneration");
        assertEquals(900, UniqueSkillRig.magicule(p), "100 MP a second");
        // With only 10 magicule, the next second's 100 cannot be taken, so the Font untoggles.
        TensuraStorages.getExistenceFrom(p).setMagicule(10);
        Game.run("tick 20");
        assertFalse(UniqueSkillRig.skill(p, "myrddin").isToggled(), "out of MP: the Font closes");

        LivingEntity foe = UniqueSkillRig.sturdyTarget(2);
        // The slotted frail body makes 10 physical damage dealt into 5, and 2 taken into 3 before
        // the EP reduction.
        Game.run("hurt 10 " + foe.getId());
        assertEquals(495, foe.getHealth(), 0.01, "physical dealt x0.5");
        p.hurt(p.damageSources().mobAttack(foe), 2);
        assertEquals(20 - UniqueSkillRig.afterEpReduction(p, 3), p.getHealth(), 0.01, "physical taken x1.5");
    }
}
