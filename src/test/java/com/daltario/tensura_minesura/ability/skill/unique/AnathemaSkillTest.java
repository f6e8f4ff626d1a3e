/*
 * Checks the anathema skill through text commands passed to Game.run and through UniqueSkillRig
 * helpers that log in players, slot skills and spawn 500-health targets. The first test covers the
 * slotted passives, the slot 0 cleave and the slot 1 ability, which both strip Regeneration from a
 * target and apply Anti-Skill. It also checks what each press costs in aura, the damage
 * multipliers and the immunity to Anti-Skill. The second test covers the toggled release, its aura
 * upkeep and how it shuts itself off once aura can no longer pay.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AnathemaSkillTest {

    /**
     * Runs after every test so players logged in by UniqueSkillRig do not carry their skills or
     * state into the next test.
     */
    @AfterEach
    void logout() {
        UniqueSkillRig.logoutAll();
    }

    /**
     * The skill's attribute modifiers are looked up by ids in the tensura_minesura namespace, so
     * the assertions build the same ids here.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", path);
    }

    /**
     * Gives a UniqueSkillRig sturdy target at offset dz a 600-tick Regeneration, which lets the
     * tests see the skill strip a buff.
     */
    private static LivingEntity buffedFoe(double dz) {
        LivingEntity foe = UniqueSkillRig.sturdyTarget(dz);
        foe.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 600, 0));
        return foe;
    }

    @Test
    void cleaveAndNullFieldStripBuffs() {
        ServerPlayer p = UniqueSkillRig.player("p3anathema", 5000);
        Game.run("learn anathema");
        UniqueSkillRig.slot(p, "anathema", 0);
        // One tick lets the slotted passives be applied before they are checked.
        Game.run("tick");
        assertNotNull(p.getAttribute(TensuraAttributes.MAGICULE_GAIN).getModifier(id("anathema_magicule_gain")));
        assertNotNull(p.getAttribute(Attributes.ATTACK_SPEED).getModifier(id("anathema_attack_speed")));
        assertTrue(p.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.STRENGTHEN)));

        // No target has been spawned yet, so the press must fail without taking any aura.
        Game.run("press anathema 0");
        assertEquals(5000, UniqueSkillRig.aura(p), "no target in reach: nothing paid");

        LivingEntity foe = buffedFoe(3);
        LivingEntity near = buffedFoe(-5);
        // The target at offset 3 takes 50 piercing damage times 1.1 from the slotted physical
        // bonus, so health goes from 500 to 445, and aura falls from 5000 to 4600, a cost of 400.
        Game.run("press anathema 0");
        assertEquals(500 - 50 * 1.1, foe.getHealth(), 0.01, "50 piercing, +10% physical while slotted");
        assertFalse(foe.hasEffect(MobEffects.REGENERATION));
        assertTrue(foe.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.ANTI_SKILL)));
        assertEquals(4600, UniqueSkillRig.aura(p));
        // A second press straight away is blocked by the cooldown and costs nothing.
        Game.run("press anathema 0");
        assertEquals(4600, UniqueSkillRig.aura(p), "on cooldown");

        assertTrue(near.hasEffect(MobEffects.REGENERATION));
        // Slot 1 reaches the target at offset -5, strips its buff and applies Anti-Skill; aura
        // falls from 4600 to 4100, a cost of 500.
        Game.run("press anathema 1");
        assertFalse(near.hasEffect(MobEffects.REGENERATION));
        assertTrue(near.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.ANTI_SKILL)));
        assertEquals(4100, UniqueSkillRig.aura(p));

        // The effect is added directly, and the assertion expects the player to refuse it while
        // the skill is slotted.
        p.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.ANTI_SKILL), 100, 0));
        assertFalse(p.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.ANTI_SKILL)), "slotted: immune to Anti-Skill");

        // Zeroing invulnerableTime lets this hit land so soon after the cleave; 10 indirect magic
        // damage times 0.35 removes 3.5 health.
        foe.invulnerableTime = 0;
        float before = foe.getHealth();
        foe.hurt(p.damageSources().indirectMagic(p, p), 10);
        assertEquals(before - 3.5, foe.getHealth(), 0.01, "non-physical dealt x0.35");
    }

    @Test
    void releaseDrainsAuraUntilItRunsOut() {
        ServerPlayer p = UniqueSkillRig.player("p3anathema2", 5000);
        Game.run("learn anathema");
        UniqueSkillRig.slot(p, "anathema", 0);
        // One second of release at 100 aura a second takes aura from 5000 to 4900.
        Game.run("toggle anathema", "tick 20");
        assertNotNull(p.getAttribute(TensuraAttributes.DODGE_INVULNERABILITY).getModifier(id("anathema_dodge")));
        assertTrue(p.hasEffect(MobEffects.DAMAGE_RESISTANCE));
        assertEquals(4900, UniqueSkillRig.aura(p), "100 aura a second");

        ManasSkillInstance anathema = UniqueSkillRig.skill(p, "anathema");
        // An aura of 50 is below the 100 a second upkeep, so the next second must end the release
        // and remove the dodge modifier and the Resistance.
        io.github.manasmods.tensura.storage.TensuraStorages.getExistenceFrom(p).setAura(50);
        Game.run("tick 20");
        assertFalse(anathema.isToggled(), "out of aura: released no more");
        assertNull(p.getAttribute(TensuraAttributes.DODGE_INVULNERABILITY).getModifier(id("anathema_dodge")));
        assertFalse(p.hasEffect(MobEffects.DAMAGE_RESISTANCE));
    }
}
