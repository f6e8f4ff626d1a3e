/*
 * Tests Ragnarok's Herald, whose abilities stay locked until nine player kills awaken the skill;
 * the tests set full mastery before counting kills. Before awakening, the slot weakens physical
 * hits by x0.7; after it, physical hits are raised by x1.2 with a 10% fire follow-up, and fire
 * resistance becomes permanent. The abilities spend aura. The third test shows that hits which
 * leave the victim alive add nothing to the kill count.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RagnaroksHeraldSkillTest {

    @AfterEach
    void logout() {
        UniqueSkillRig.logoutAll();
    }

    @Test
    void lockedUntilNinePlayerKillsThenSurtrsFlame() {
        ServerPlayer p = UniqueSkillRig.player("p3surtr", 20000);
        Game.run("learn ragnaroks_herald");
        UniqueSkillRig.slot(p, "ragnaroks_herald", 0);
        ManasSkillInstance herald = UniqueSkillRig.skill(p, "ragnaroks_herald");
        // Before awakening, ability 0 only prints the locked message.
        String out = Game.run("press ragnaroks_herald 0");
        assertTrue(out.contains("[LOCKED] Awaken Surtr's Flame first."), out);
        LivingEntity dummy = UniqueSkillRig.sturdyTarget(2);
        // 10 physical becomes 7, taking the target from 500 to 493.
        Game.run("hurt 10 " + dummy.getId());
        assertEquals(493, dummy.getHealth(), 0.01, "before awakening: physical x0.7");

        herald.setMastery(herald.getMaxMastery());
        // Nine victims are placed 2 blocks away and killed with 100 damage each; the awakened flag
        // must stay false until the ninth kill, whose output carries the message checked after the
        // loop.
        for (int i = 0; i < 9; i++) {
            ServerPlayer victim = UniqueSkillRig.player("p3surtr_v" + i, 100);
            victim.moveTo(p.getX(), p.getY(), p.getZ() + 2, 0, 0);
            // Makes the herald's owner the player who deals the killing hit.
            Game.run("as p3surtr");
            out = Game.run("hurt 100 " + victim.getId());
            assertTrue(victim.isDeadOrDying());
            assertEquals(i == 8, herald.getOrCreateTag().getBoolean("awakened"), "awakened on the ninth player kill");
        }
        assertTrue(out.contains("Surtr's Flame awakens!"), out);
        // One tick applies the infinite fire resistance.
        Game.run("tick");
        assertTrue(p.getEffect(MobEffects.FIRE_RESISTANCE).isInfiniteDuration());

        LivingEntity foe = UniqueSkillRig.sturdyTarget(4);
        // Surtr's Cleave, 4 blocks out and after 5 ticks, takes the foe from 500 to 470, adds
        // black burn and leaves aura at 16000.
        Game.run("press ragnaroks_herald 0", "tick 5");
        assertEquals(470, foe.getHealth(), 0.01, "Surtr's Cleave: at least 30 flame");
        assertTrue(foe.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.BLACK_BURN)));
        assertEquals(16000, UniqueSkillRig.aura(p));

        // With the frames cleared the hit lands: 10 x1.2 = 12, plus a 1.2 fire hit, and fragility
        // is applied.
        foe.invulnerableTime = 0;
        Game.run("hurt 10 " + foe.getId());
        assertEquals(470 - 12 - 1.2, foe.getHealth(), 0.01, "awakened: physical x1.2 and a 10% fire hit");
        assertTrue(foe.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.FRAGILITY)));

        // Surtr's Charge deals 90 flame on the way, from 456.8 to 366.8, and costs 500 aura.
        foe.invulnerableTime = 0;
        Game.run("press ragnaroks_herald 1");
        assertEquals(470 - 13.2 - 90, foe.getHealth(), 0.01, "Surtr's Charge: 90 flame on the way");
        assertEquals(15500, UniqueSkillRig.aura(p));
        p.setDeltaMovement(0, 0, 0);
    }

    @Test
    void infernoReleaseBreathesFire() {
        ServerPlayer p = UniqueSkillRig.player("p3surtr2", 5000);
        Game.run("learn ragnaroks_herald");
        ManasSkillInstance herald = UniqueSkillRig.skill(p, "ragnaroks_herald");
        // The awakened flag is set directly instead of by kills; the 20-tick hold pays two drains
        // of 80 aura after the 12-tick cast, deals at least 45 at 3 blocks, sets a cooldown of 4
        // and clears infernoHeld on release.
        herald.getOrCreateTag().putBoolean("awakened", true);
        LivingEntity foe = UniqueSkillRig.sturdyTarget(3);
        Game.run("press ragnaroks_herald 2 20");
        assertEquals(5000 - 2 * 80, UniqueSkillRig.aura(p), "80 AP every 4 ticks after the 12-tick cast");
        assertTrue(foe.getHealth() <= 455.01, "the 45-damage flame breath: " + foe.getHealth());
        assertEquals(4, herald.getCoolDown(2));
        assertFalse(herald.getOrCreateTag().getBoolean("infernoHeld"));
    }

    @Test
    void blowsThatDoNotKillAreNoPlayerKills() {
        ServerPlayer p = UniqueSkillRig.player("p3surtr3", 1000);
        Game.run("learn ragnaroks_herald");
        UniqueSkillRig.slot(p, "ragnaroks_herald", 0);
        ManasSkillInstance herald = UniqueSkillRig.skill(p, "ragnaroks_herald");
        herald.setMastery(herald.getMaxMastery());
        ServerPlayer victim = UniqueSkillRig.player("p3surtr3_v", 100);
        victim.moveTo(p.getX(), p.getY(), p.getZ() + 2, 0, 0);
        // The first 20-damage hit does not kill, and the nine 10-damage hits after it land in
        // invulnerability frames, so the kill count stays at 0 and nothing awakens.
        Game.run("as p3surtr3", "hurt 20 " + victim.getId());
        for (int i = 0; i < 9; i++) Game.run("hurt 10 " + victim.getId());
        assertTrue(victim.isAlive(), "the later blows fall in the victim's invulnerability frames");
        assertEquals(0, herald.getOrCreateTag().getInt("playerKillCount"));
        assertFalse(herald.getOrCreateTag().getBoolean("awakened"));
    }
}
