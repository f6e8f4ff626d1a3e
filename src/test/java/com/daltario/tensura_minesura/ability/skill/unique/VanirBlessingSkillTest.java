/*
 * Exercises the Vanir Blessing unique skill through scripted game commands, checking each pressed
 * mode's effect, magicule cost and cooldown, then the toggled passives. Mode 0 heals and cleanses
 * the caster, mode 1 is a held pull that deals holy damage, and mode 2 rains light arrows. The
 * second test checks that the toggle adds and removes the grace dodge modifier and armor, and that
 * physical hits stack Fragility on a foe. Each test logs in its own player through UniqueSkillRig,
 * and every rig player is logged out after each test.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.tensura.entity.projectile.LightArrowProjectile;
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

class VanirBlessingSkillTest {

    /**
     * Id of the attribute modifier that the toggle puts on auto melee dodge chance; the test
     * expects it present while toggled and gone afterwards.
     */
    private static final ResourceLocation GRACE = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "valkyrie_grace_melee");

    /**
     * Runs after every test so a player logged in by one test does not remain in the world for the
     * next.
     */
    @AfterEach
    void logout() {
        UniqueSkillRig.logoutAll();
    }

    @Test
    void touchClaimAndSeidrRain() {
        ServerPlayer p = UniqueSkillRig.player("p3freya", 10000);
        Game.run("learn vanir_blessing");
        LivingEntity foe = UniqueSkillRig.sturdyTarget(6);
        foe.setHealth(100);

        // Health is dropped to 4 and poison is added first, so that a full heal to 20 and the
        // cleanse can both be seen.
        p.setHealth(4);
        p.addEffect(new MobEffectInstance(MobEffects.POISON, 200));
        Game.run("press vanir_blessing 0");
        assertEquals(20, p.getHealth(), 0.01, "no ally aimed at: the caster is healed to full");
        assertFalse(p.hasEffect(MobEffects.POISON));
        assertEquals(100, foe.getHealth(), 0.01, "a foe is not healed");
        // The player starts with 10000 magicule, so mode 0 is expected to cost 3000.
        assertEquals(7000, UniqueSkillRig.magicule(p));

        double z = foe.getZ();
        // A 9-tick hold is charged at three 4-tick points, which gives the 60 MP expected below.
        Game.run("press vanir_blessing 1 9");
        // Only one 15-damage hit counts over the hold, because the foe's invulnerability frames
        // absorb the rest.
        assertEquals(85, foe.getHealth(), 0.01, "15 holy (then invulnerability frames)");
        assertTrue(foe.getZ() < z, "pulled towards the caster");
        assertEquals(7000 - 3 * 20, UniqueSkillRig.magicule(p), 0.01, "20 MP every 4 ticks");
        assertEquals(12, UniqueSkillRig.skill(p, "vanir_blessing").getCoolDown(1));

        Game.run("press vanir_blessing 2 16");
        long arrows = p.serverLevel().getAllEntities().stream().filter(e -> e instanceof LightArrowProjectile).count();
        assertEquals(22, arrows, "22 light arrows rain down");
        // The 60 from the hold comes off first, so the arrow rain is expected to cost 3000.
        assertEquals(7000 - 60 - 3000, UniqueSkillRig.magicule(p), 0.01);
        assertEquals(15, UniqueSkillRig.skill(p, "vanir_blessing").getCoolDown(2));
    }

    @Test
    void freyasGraceAndFragileFoes() {
        ServerPlayer p = UniqueSkillRig.player("p3freya2", 100);
        Game.run("learn vanir_blessing", "toggle vanir_blessing");
        assertNotNull(p.getAttribute(TensuraAttributes.AUTO_MELEE_DODGE_CHANCE).getModifier(GRACE));
        // Armor reads 8 while the toggle is on and 0 once it is off.
        assertEquals(8, p.getAttribute(Attributes.ARMOR).getValue(), 0.01);

        UniqueSkillRig.slot(p, "vanir_blessing", 0);
        LivingEntity foe = UniqueSkillRig.sturdyTarget(2);
        for (int i = 0; i < 3; i++) {
            // Invulnerability is cleared before each hit so all three 1-damage hits land; three
            // stacks give amplifier 2, because amplifiers count from 0.
            foe.invulnerableTime = 0;
            Game.run("hurt 1 " + foe.getId());
        }
        assertEquals(2, foe.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.FRAGILITY)).getAmplifier(), "physical hits stack Fragility");

        Game.run("toggle vanir_blessing");
        assertNull(p.getAttribute(TensuraAttributes.AUTO_MELEE_DODGE_CHANCE).getModifier(GRACE));
        assertEquals(0, p.getAttribute(Attributes.ARMOR).getValue(), 0.01);
    }
}
