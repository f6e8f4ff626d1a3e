/*
 * Tests the Nightmare Spell together with the Aspect and Flaw, which are strings kept in the
 * player's persistent data under NightmareData keys. Mode 0 fires a burst chosen by the Aspect and
 * scaled by rank. Mode 1 transcends, and only a Saint may use it. On tick, Aspects give auras and
 * Flaws give penalties. The Frail modifier is cleared once the race stops being a Nightmare.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.ability.skill.intrinsic.nightmare.NightmareData;
import com.daltario.tensura_minesura.race.RaceRig;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;

/** The Nightmare Spell's two powers, and the Aspect and Flaw every Nightmare carries. */
class NightmareTest {

    /**
     * Returns the newest message the player received. The list must not be empty.
     */
    private static String last(ServerPlayer p) {
        return p.received.get(p.received.size() - 1);
    }

    @Test
    void nightmareSpellBurstsByAspectAndOnlySaintsTranscend() {
        ServerPlayer p = RaceRig.join("p6spell", 23200.5);
        // near stands 2 blocks from the player and far stands 10 blocks away.
        LivingEntity near = RaceRig.mob(23202.5, 65, 0.5);
        LivingEntity far = RaceRig.mob(23210.5, 65, 0.5);
        CompoundTag pd = p.getPersistentData();
        int told = p.received.size();
        Game.run("learn nightmare_spell", "press nightmare_spell 0");
        // Outside a Nightmare race the press sends no message at all.
        assertEquals(told, p.received.size(), "not a Nightmare: nothing happens");

        Game.run("race nightmare_sleeper");
        // Removing the Aspect key shows that the spell needs an awakened Aspect.
        pd.remove(NightmareData.PD_ASPECT);
        Game.run("press nightmare_spell 0");
        assertEquals("§7Your Aspect has not yet awoken.", last(p));
        RaceRig.withoutEpReduction(() -> {
            pd.putString(NightmareData.PD_ASPECT, "FLAME");
            Game.run("press nightmare_spell 0");
            // At rank 1 the burst deals 4 damage within a radius of 4. near, at 2 blocks, drops to
            // 496, while far, at 10 blocks, is untouched.
            assertEquals(496, near.getHealth(), 1e-3, "Flame burst: 4 × rank in radius 3 + rank");
            assertTrue(near.getRemainingFireTicks() > 0, "set alight");
            assertEquals(500, far.getHealth(), 1e-3, "out of reach");
        });
        assertTrue(Game.run("press nightmare_spell 0").contains("cannot press nightmare_spell"), "on cooldown");

        // Mode 1 has its own cooldown slot, so it can still be pressed, and it refuses a player
        // who is not a Saint.
        Game.run("press nightmare_spell 1");
        assertEquals("§8Only a §fSaint§8 may transcend their flesh.", last(p));
        Game.run("race nightmare_saint");
        pd.putString(NightmareData.PD_ASPECT, "STEEL");
        // Resetting slot 0's cooldown lets the burst fire again right after the Flame burst.
        RaceRig.skill(p, "nightmare_spell").setCoolDown(0, 0);
        Game.run("press nightmare_spell 0");
        // Amplifier 1 is level II.
        assertEquals(1, p.getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier(), "Steel burst: Resistance II");
        assertEquals(4, p.getEffect(MobEffects.ABSORPTION).getAmplifier(), "Absorption by rank");
        String out = Game.run("press nightmare_spell 1");
        assertTrue(out.contains("§5✦ §dYou transcend the limits of flesh."), out);
        // Strength III is amplifier 2, and the Regeneration lasts 300 ticks, or 15 s.
        assertEquals(2, p.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier(), "level-III buffs");
        assertEquals(300, p.getEffect(MobEffects.REGENERATION).getDuration(), 2);
        assertTrue(Game.run("press nightmare_spell 1").contains("cannot press nightmare_spell"), "on cooldown");
        Game.run("logout");
    }

    @Test
    void aspectAuraAndFlawShapeTheNightmare() {
        ServerPlayer p = RaceRig.join("p6aspect", 23300.5);
        LivingEntity mob = RaceRig.mob(23304.5, 65, 0.5);
        CompoundTag pd = p.getPersistentData();
        Game.run("race nightmare_awakened");
        // Max health is read before any Flaw applies, as the baseline for the −20 % check.
        double full = p.getMaxHealth();
        pd.putString(NightmareData.PD_ASPECT, "STEEL");
        pd.putString(NightmareData.PD_FLAW, "FRAIL");
        // Twenty ticks let the aura and the Flaw update.
        Game.run("tick 20");
        assertTrue(p.hasEffect(MobEffects.DAMAGE_RESISTANCE), "Steel aura");
        assertEquals(full * 0.8, p.getMaxHealth(), 1e-6, "Frail: max health −20 %");

        pd.putString(NightmareData.PD_ASPECT, "FEAR");
        pd.putString(NightmareData.PD_FLAW, "GLASS_SOUL");
        Game.run("tick 20");
        // Swapping Frail for another Flaw brings max health back to the baseline.
        assertEquals(full, p.getMaxHealth(), 1e-6, "Frail lifted with the flaw");
        assertTrue(mob.hasEffect(MobEffects.WEAKNESS), "Fear aura weakens nearby foes");
        RaceRig.withoutEpReduction(() -> {
            p.setHealth(20);
            p.invulnerableTime = 0;
            p.hurt(p.damageSources().magic(), 4);
            // 4 × 1.25 = 5, which takes health from 20 to 15.
            assertEquals(15, p.getHealth(), 1e-3, "Glass Soul: magic damage ×1.25");
        });

        pd.putString(NightmareData.PD_FLAW, "SUN_CURSED");
        RaceRig.atClearNoon(() -> Game.run("tick 20"));
        // Mining Fatigue II is amplifier 1.
        assertEquals(1, p.getEffect(MobEffects.DIG_SLOWDOWN).getAmplifier(), "Sun-cursed in daylight");

        pd.putString(NightmareData.PD_FLAW, "FRAIL");
        // Frail is applied again first, so the race change has a modifier to clear.
        Game.run("tick 20", "race tensura:human", "tick");
        assertNull(p.getAttribute(Attributes.MAX_HEALTH).getModifier(RaceRig.id("nightmare_frail")), "no longer a Nightmare: Frail cleared");
        assertFalse(NightmareData.isAwakened(p));
        Game.run("logout");
    }
}
