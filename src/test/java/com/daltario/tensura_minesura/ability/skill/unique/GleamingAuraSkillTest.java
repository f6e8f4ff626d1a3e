/*
 * Checks the gleaming aura skill. The first test covers the slot 0 burst, which has a 12-block
 * reach, burns away buffs and deals holy damage raised by the slotted bonus. It also covers the
 * slot 1 beam, which reaches 30 blocks after a 30-tick cast. The second test covers the barrier
 * that works when the skill is both toggled and slotted. It negates hits from weaker attackers for
 * magicule and reflects holy damage, while a foe with enough energy breaks through.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GleamingAuraSkillTest {

    @AfterEach
    void logout() {
        UniqueSkillRig.logoutAll();
    }

    @Test
    void solarBurstAndBeam() {
        ServerPlayer p = UniqueSkillRig.player("p3gleam", 10000);
        Game.run("learn gleaming_aura");
        UniqueSkillRig.slot(p, "gleaming_aura", 0);
        LivingEntity foe = UniqueSkillRig.sturdyTarget(6);
        // The second target, 20 away, lies outside the burst's 12 blocks but inside the beam's 30.
        LivingEntity far = UniqueSkillRig.sturdyTarget(20);
        foe.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 600));

        // The burst deals 80 holy times 1.5, taking 500 to 380, removes Regeneration, leaves the
        // far target untouched and costs 5000.
        Game.run("press gleaming_aura 0");
        assertEquals(500 - 80 * 1.5, foe.getHealth(), 0.01, "80 holy, x1.5 while slotted");
        assertFalse(foe.hasEffect(MobEffects.REGENERATION), "a buff burned away");
        assertEquals(500, far.getHealth(), 0.01, "beyond 12 blocks");
        assertEquals(5000, UniqueSkillRig.magicule(p));
        Game.run("press gleaming_aura 0");
        assertEquals(5000, UniqueSkillRig.magicule(p), "on cooldown");

        Game.run("tick 20");
        // A 35-tick hold passes the 30-tick cast: a 1000 start cost, at least 37.5 damage on the
        // far target and a cooldown of 10.
        Game.run("press gleaming_aura 1 35");
        assertEquals(4000, UniqueSkillRig.magicule(p), "the beam's start cost after the 30-tick cast");
        assertTrue(far.getHealth() <= 500 - 25 * 1.5 + 0.01, "the light beam reaches 30 blocks, x1.5: " + far.getHealth());
        assertEquals(10, UniqueSkillRig.skill(p, "gleaming_aura").getCoolDown(1));
    }

    @Test
    void barrierNegatesWeakerAttackersAndReflects() {
        ServerPlayer p = UniqueSkillRig.player("p3gleam2", 10000);
        // The skill is toggled but not yet slotted, so this hit must get through.
        Game.run("learn gleaming_aura", "toggle gleaming_aura");
        LivingEntity weak = UniqueSkillRig.sturdyTarget(2);
        p.hurt(p.damageSources().mobAttack(weak), 10);
        assertTrue(p.getHealth() < 20, "not slotted: the barrier is down");

        UniqueSkillRig.slot(p, "gleaming_aura", 0);
        // Invulnerability and health are reset so the next hit is measured from a full 20.
        p.invulnerableTime = 0;
        p.setHealth(20);
        // The negated 10 damage costs 8 magicule a point, 80 in all, and 30% of it (3) is
        // reflected as holy, times 1.5, so the attacker loses 4.5.
        p.hurt(p.damageSources().mobAttack(weak), 10);
        assertEquals(20, p.getHealth(), 0.01, "negated");
        assertEquals(10000 - 80, UniqueSkillRig.magicule(p), 0.01, "8 MP per point of damage");
        assertEquals(500 - 3 * 1.5, weak.getHealth(), 0.01, "30% reflected as holy");

        LivingEntity strong = UniqueSkillRig.sturdyTarget(-2);
        // With 8000 energy against the owner's 10000 the attacker has more than 75% of the owner's
        // EP, so its hit must get through.
        UniqueSkillRig.energy(strong, 8000);
        p.hurt(p.damageSources().mobAttack(strong), 10);
        assertTrue(p.getHealth() < 20, "an attacker with 75% of the owner's EP breaks through");

        p.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100));
        assertFalse(p.hasEffect(MobEffects.BLINDNESS));
        weak.invulnerableTime = 0;
        float before = weak.getHealth();
        // A 10-damage physical hit adds 15%, which is 1.5 holy times 1.5, so the target loses
        // 12.25 in all.
        Game.run("hurt 10 " + weak.getId());
        assertEquals(before - 10 - 1.5 * 1.5, weak.getHealth(), 0.01, "physical hits add 15% as holy");
    }
}
