/*
 * Checks the gjallarhorn call skill. The first test covers the slot 0 horn, which buffs the caster
 * but not a foe, the slot 1 beam and the slot 2 strike, with their costs and cooldowns. The beam
 * needs a 20-tick hold and costs nothing if released sooner. The second test covers the slotted
 * immunity to Blindness and the toggled stance, with its Nausea immunity, holy damage bonus and
 * 100 magicule a second upkeep.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GjallarhornCallSkillTest {

    @AfterEach
    void logout() {
        UniqueSkillRig.logoutAll();
    }

    /**
     * Id of the melee dodge modifier that the toggled stance adds and removes.
     */
    private static final ResourceLocation SENTINEL_MELEE = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "sentinel_melee");

    @Test
    void hornBeamAndRainbowStrike() {
        ServerPlayer p = UniqueSkillRig.player("p3horn", 10000);
        Game.run("learn gjallarhorn_call");
        LivingEntity foe = UniqueSkillRig.sturdyTarget(6);

        // The horn gives the caster Strengthen and Protection but leaves the foe without
        // Strengthen, costing 2500 magicule.
        Game.run("press gjallarhorn_call 0");
        assertTrue(p.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.STRENGTHEN)));
        assertTrue(p.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.PROTECTION)));
        assertFalse(foe.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.STRENGTHEN)), "only allies hear the horn");
        assertEquals(7500, UniqueSkillRig.magicule(p));
        Game.run("press gjallarhorn_call 0");
        assertEquals(7500, UniqueSkillRig.magicule(p), "on cooldown");

        // A 15-tick hold is shorter than the 20-tick cast, so it takes no magicule and sets no
        // cooldown.
        Game.run("press gjallarhorn_call 1 15");
        assertEquals(7500, UniqueSkillRig.magicule(p), "released before the 20-tick cast: no beam");
        assertFalse(UniqueSkillRig.skill(p, "gjallarhorn_call").onCoolDown(1));
        // A 30-tick hold fires the beam: a 1500 start cost, at least 45 damage (health at most
        // 455) and a cooldown of 10.
        Game.run("press gjallarhorn_call 1 30");
        assertEquals(6000, UniqueSkillRig.magicule(p), "the beam's start cost");
        assertTrue(foe.getHealth() <= 455.01, "the 45-damage beam hit: " + foe.getHealth());
        assertEquals(10, UniqueSkillRig.skill(p, "gjallarhorn_call").getCoolDown(1));

        Game.run("tick 20");
        float before = foe.getHealth();
        // Health is read just before the strike so that only its damage is measured: 80, plus
        // Blindness, for 2000 magicule.
        Game.run("press gjallarhorn_call 2", "tick 10");
        assertEquals(before - 80, foe.getHealth(), 0.01, "the 80-damage strike");
        assertTrue(foe.hasEffect(MobEffects.BLINDNESS));
        assertEquals(4000, UniqueSkillRig.magicule(p));
    }

    @Test
    void watchfulStance() {
        ServerPlayer p = UniqueSkillRig.player("p3horn2", 1000);
        Game.run("learn gjallarhorn_call");
        // Slotted alone, the skill refuses Blindness but still lets Nausea apply; the Nausea is
        // removed before the toggle check.
        UniqueSkillRig.slot(p, "gjallarhorn_call", 0);
        p.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100));
        p.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 100));
        assertFalse(p.hasEffect(MobEffects.BLINDNESS), "slotted: no Blindness");
        assertTrue(p.hasEffect(MobEffects.CONFUSION), "Nausea only when toggled");
        p.removeEffect(MobEffects.CONFUSION);

        // After a second toggled, the dodge modifier must be present, Nausea must be refused and
        // 100 magicule must be spent.
        Game.run("toggle gjallarhorn_call", "tick 20");
        assertNotNull(p.getAttribute(TensuraAttributes.AUTO_MELEE_DODGE_CHANCE).getModifier(SENTINEL_MELEE));
        p.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 100));
        assertFalse(p.hasEffect(MobEffects.CONFUSION));
        assertEquals(900, UniqueSkillRig.magicule(p), "100 MP a second");

        LivingEntity foe = UniqueSkillRig.sturdyTarget(2);
        // 10 holy damage times 1.35 is 13.5, taking 500 to 486.5.
        foe.hurt(p.damageSources().source(TensuraDamageTypes.HOLY_DAMAGE, p), 10);
        assertEquals(486.5, foe.getHealth(), 0.01, "holy dealt x1.35");

        // 50 magicule cannot pay the next second, so the toggle must end and the dodge modifier
        // must be removed.
        TensuraStorages.getExistenceFrom(p).setMagicule(50);
        Game.run("tick 20");
        assertFalse(UniqueSkillRig.skill(p, "gjallarhorn_call").isToggled());
        assertNull(p.getAttribute(TensuraAttributes.AUTO_MELEE_DODGE_CHANCE).getModifier(SENTINEL_MELEE));
    }
}
