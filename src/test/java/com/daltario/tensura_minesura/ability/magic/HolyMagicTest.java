/*
 * Checks six holy magics end to end. Each test spawns a caster and dummy targets with the shared
 * fixtures. It drives the skill through text commands sent to Game.run (learn, press with a mode
 * and a hold time in ticks, toggle, tick). Then it asserts the magicule spent, cooldowns, target
 * health, effects and spawned entities. Damage is read against a target health of 500, the value
 * an untouched target keeps. Each test works at its own x coordinate, far from the boxes the other
 * tests search.
 */
package com.daltario.tensura_minesura.ability.magic;

import static com.daltario.tensura_minesura.ability.AbilityFixtures.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.registry.effect.ModEffects;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.entity.projectile.LightArrowProjectile;
import io.github.manasmods.tensura.storage.TensuraStorages;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class HolyMagicTest {

    /**
     * Counts block displays within 3 blocks of the entity's box. The holy chains are counted this
     * way, so any other block display that close would count too.
     */
    private static int chains(LivingEntity around) {
        return around.level().getEntitiesOfClass(Display.BlockDisplay.class, around.getBoundingBox().inflate(3)).size();
    }

    @Test
    void radiantChainsBindsAndBurnsTheTargetInSight() {
        ServerPlayer p = caster("p7chains", 307300.5, 5000, 0);
        p.setXRot(0); // looking along +z
        Game.run("learn radiant_chains");

        // With no target in view, the press must fail before any cost or cooldown is applied. The
        // next press then starts from the full 5000.
        Game.run("press radiant_chains 0 20");
        assertEquals(5000, magicule(p), 1e-6, "nobody in sight: nothing spent");
        assertFalse(skill(p, "radiant_chains").onCoolDown(0));

        // Same x as the caster and 6 blocks along z, so it sits on the horizontal look line.
        LivingEntity t = target(307300.5, 66.2, 6.5);
        Game.run("press radiant_chains 0 20");
        // The cast costs 1200: 5000 - 1200 = 3800.
        assertEquals(3800, magicule(p), 1e-6);
        assertEquals(15, skill(p, "radiant_chains").getCoolDown(0));
        assertNotNull(t.getEffect(ModEffects.HOLY_BIND));
        assertEquals(8, chains(t), "a cage of 8 holy chains");
        // After 45 ticks the bind has pulsed three times, so 500 - 30 = 470.
        Game.run("tick 45");
        assertEquals(470, t.getHealth(), 1e-3, "three pulses of 10");
        // 20 more ticks bring the total to 65, past the 60-tick life of the chains.
        Game.run("tick 20");
        assertEquals(0, chains(t), "the chains are gone after 60 t");
    }

    @Test
    void consecrationHealsAlliesAndBurnsFoesEverySecond() {
        ServerPlayer p = caster("p7consecrate", 307400.5, 5000, 0);
        // Starting below full health makes the heal visible.
        p.setHealth(8);
        LivingEntity near = target(307403.5, 65, 0.5);
        LivingEntity far = target(307409.5, 65, 0.5);
        // One tick after the cast, 2500 has been spent. The first pulse heals the caster 8 → 12
        // and burns the target 3 blocks away 500 → 488. The target 9 blocks away is left at 500.
        Game.run("learn consecration", "press consecration 0 30", "tick");
        assertEquals(2500, magicule(p), 1e-6);
        assertEquals(12, p.getHealth(), 1e-3, "the caster is healed 4");
        assertEquals(488, near.getHealth(), 1e-3);
        assertEquals(500, far.getHealth(), 1e-3, "outside r7.5");
        // 205 more ticks push the caster to the 20 cap. The near target loses 11 × 12 = 132,
        // ending at 368.
        Game.run("tick 205");
        assertEquals(20, p.getHealth(), 1e-3);
        assertEquals(500 - 11 * 12, near.getHealth(), 1e-3, "11 pulses over 10 s");
    }

    @Test
    void seraphVolleyRainsLightLancesAroundTheLookPoint() {
        ServerPlayer p = caster("p7seraph", 307500.5, 5000, 0);
        LivingEntity t = target(307500.5, 65, 0.5);
        Game.run("learn seraph_volley", "press seraph_volley 0 25", "tick");
        // The cast costs 3000: 5000 - 3000 = 2000.
        assertEquals(2000, magicule(p), 1e-6);
        assertEquals(20, skill(p, "seraph_volley").getCoolDown(0));
        Game.run("tick 10");
        // The box spans about 10 blocks around the caster on x and z. Some light arrows must exist
        // 11 ticks after the cast.
        assertFalse(p.level().getEntitiesOfClass(LightArrowProjectile.class, new AABB(307490, 60, -10, 307511, 80, 11)).isEmpty());
        Game.run("tick 60");
        float taken = 500 - t.getHealth();
        // The number of lances that hit may vary. The check accepts any positive total that is a
        // whole multiple of 26, e.g. 52 gives 52 / 26 = 2.0.
        assertTrue(taken > 0 && Math.abs(taken / 26 - Math.round(taken / 26)) < 1e-3, "hits of 26: " + taken);
    }

    @Test
    void pillarOfDawnStrikesAfterSixteenTicks() {
        ServerPlayer p = caster("p7pillar", 307600.5, 5000, 0);
        LivingEntity t = target(307602.5, 65, 0.5);
        Game.run("learn pillar_of_dawn", "press pillar_of_dawn 0 20");
        assertEquals(5000, magicule(p), 1e-6, "35-tick cast not complete");
        // A 35-tick hold completes the cast and takes its 4000 cost at once. 10 ticks later the
        // strike has not landed yet.
        Game.run("press pillar_of_dawn 0 35", "tick 10");
        assertEquals(1000, magicule(p), 1e-6);
        assertEquals(500, t.getHealth(), 1e-3, "not yet");
        // By 20 ticks after release the strike has landed: 500 - 265 = 235.
        Game.run("tick 10");
        assertEquals(500 - 220 - 45, t.getHealth(), 1e-3, "light column 220 and the bolt 45");
        assertNotNull(t.getEffect(MobEffects.BLINDNESS));
        assertTrue(TensuraStorages.getEffectFrom(p).getCameraShakeDuration() > 0);
    }

    @Test
    void grandBenedictionSanctityAndRelease() {
        // A large pool leaves room for Sanctity's per-tick drain.
        ServerPlayer p = caster("p7bless", 307700.5, 20000, 0);
        LivingEntity foe = target(307703.5, 65, 0.5);
        foe.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 400, 0));
        // A base of 0.5 makes the doubling show as 1.0.
        p.getAttribute(TensuraAttributes.LIGHT_BOOST).setBaseValue(0.5);
        Game.run("learn grand_benediction", "toggle grand_benediction");
        assertEquals(1.0, p.getAttributeValue(TensuraAttributes.LIGHT_BOOST), 1e-9, "light boost doubled");
        // Blindness applied while Sanctity is on is refused at once.
        p.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100, 0));
        assertFalse(p.hasEffect(MobEffects.BLINDNESS), "no blindness under Sanctity");
        Game.run("tick");
        double drained = 20000 - magicule(p);
        // One tick of Sanctity must take at least 150 magicule.
        assertTrue(drained >= 150, "Sanctity drains MP: " + drained);

        p.setHealth(5);
        p.addEffect(new MobEffectInstance(MobEffects.POISON, 400, 0));
        TensuraStorages.getExistenceFrom(p).setMagicule(20000); // Sanctity drains while the cast is held
        // A 40-tick hold releases the benediction. The caster goes 5 → 20, loses Poison and gains
        // a barrier and Regeneration at amplifier 1. The foe 3 blocks away takes 180 and loses
        // Speed.
        Game.run("press grand_benediction 0 40");
        assertEquals(20, p.getHealth(), 1e-3, "allies fully healed");
        assertFalse(p.hasEffect(MobEffects.POISON), "harmful effects cleansed");
        assertNotNull(p.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_BARRIER)));
        assertEquals(1, p.getEffect(MobEffects.REGENERATION).getAmplifier());
        assertEquals(500 - 180, foe.getHealth(), 1e-3, "90 doubled by Sanctity");
        assertNotNull(foe.getEffect(MobEffects.BLINDNESS));
        assertFalse(foe.hasEffect(MobEffects.MOVEMENT_SPEED), "a beneficial effect stripped");

        // Out of MP: Sanctity switches itself off and the light multiplier goes.
        TensuraStorages.getExistenceFrom(p).setMagicule(0);
        // Two ticks at zero magicule are enough to untoggle the skill and restore the base Light
        // Boost.
        Game.run("tick 2");
        assertFalse(skill(p, "grand_benediction").isToggled());
        assertEquals(0.5, p.getAttributeValue(TensuraAttributes.LIGHT_BOOST), 1e-9);
    }

    @Test
    void empyreanJudgmentCagesThenExecutesFoes() {
        ServerPlayer p = caster("p7judge", 307800.5, 12000, 0);
        // Low health makes the full heal visible.
        p.setHealth(3);
        LivingEntity foe = target(307810.5, 65, 0.5);
        // A 60-tick hold spends 10000 (12000 → 2000). It binds the foe 10 blocks away in 8 chains,
        // but deals no damage yet.
        Game.run("learn empyrean_judgment", "press empyrean_judgment 0 60");
        assertEquals(2000, magicule(p), 1e-6);
        assertEquals(20, p.getHealth(), 1e-3);
        assertEquals(1, p.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_BARRIER)).getAmplifier());
        assertNotNull(foe.getEffect(ModEffects.HOLY_BIND));
        assertEquals(8, chains(foe));
        assertEquals(500, foe.getHealth(), 1e-3);
        // Within 22 ticks the execution lands 250 + 120 = 370, leaving 130. It blinds the foe and
        // applies Anti-Skill to it, while the caster stays unblinded.
        Game.run("tick 22");
        assertEquals(500 - 250 - 120, foe.getHealth(), 1e-3);
        assertNotNull(foe.getEffect(MobEffects.BLINDNESS));
        assertNotNull(foe.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.ANTI_SKILL)));
        assertNull(p.getEffect(MobEffects.BLINDNESS));
    }
}
