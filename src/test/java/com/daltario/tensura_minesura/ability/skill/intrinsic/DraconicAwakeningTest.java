/*
 * Runs Draconic Awakening from start to finish through the Game command runner. A first press is
 * refused for lack of power, and a second press transforms the player, adding attribute bonuses
 * and refilling health and both energy pools. A third press, during the cooldown, does nothing.
 * While awakened the player deals doubled damage, and once the effect expires a recoil follows.
 * One player and one mob two blocks away go through every phase in turn, so each step depends on
 * the state the step before it left.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic;

import static com.daltario.tensura_minesura.race.RaceRig.id;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.race.RaceRig;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;

class DraconicAwakeningTest {

    @Test
    void draconicAwakeningMakesAColossusThenRecoils() {
        ServerPlayer p = RaceRig.join("p6dragon", 22000.5);
        LivingEntity mob = RaceRig.mob(22002.5, 65, 0.5);
        IExistence ex = TensuraStorages.getExistenceFrom(p);
        String out = Game.run("learn draconic_awakening", "press draconic_awakening");
        assertTrue(p.received.contains("§c[Draconic Awakening] Not enough power — needs 5,000 MP and 5,000 AP!"), out);

        // Both maxima are raised to 10,000 and both current pools set to 6,000, so each clears the
        // 5,000 threshold. Health is dropped to 5 so the refill to full can be seen.
        EnergyHelper.setMaxMagicule(p, 10_000);
        EnergyHelper.setMaxAura(p, 10_000);
        ex.setMagicule(6000);
        ex.setAura(6000);
        p.setHealth(5);
        out = Game.run("press draconic_awakening");
        assertTrue(out.contains("§4§lDraconic Awakening§r §6The blood of dragons erupts"), out);
        assertEquals(5, p.getAttributeValue(Attributes.SCALE), 1e-9, "+4 scale");
        // The default max health of 20, raised by +200 %, gives 60.
        assertEquals(60, p.getMaxHealth(), 1e-6, "+200 % max health");
        assertEquals(60, p.getHealth(), 1e-6, "health, magicule and aura refilled");
        assertEquals(10_000, ex.getMagicule(), 1e-6);
        assertEquals(10_000, ex.getAura(), 1e-6);
        // Counting messages before the press lets the next assertion prove that a press during the
        // cooldown sends nothing at all.
        int told = p.received.size();
        Game.run("press draconic_awakening");
        assertEquals(told, p.received.size(), "on its cooldown a press does nothing");
        assertTrue(RaceRig.skill(p, "draconic_awakening").onCoolDown(0));
        RaceRig.withoutEpReduction(() -> {
            Game.run("hurt 10 " + mob.getId());
            // The 10-damage hit is doubled to 20, which takes the mob from 500 to 480.
            assertEquals(480, mob.getHealth(), 1e-3, "damage ×2 while awakened");

            // 1200 ticks is one minute, long enough for the awakening to run out and the recoil to
            // begin.
            String faded = Game.run("tick 1200");
            assertTrue(faded.contains("The draconic power fades — your body buckles from the strain."), faded);
            assertNull(p.getAttribute(Attributes.SCALE).getModifier(id("draconic_awakening_scale")));
            assertEquals(20, p.getMaxHealth(), 1e-6);
            // Taking 5 % off the 10,000 maxima set earlier leaves 9,500.
            assertEquals(9_500, EnergyHelper.getMaxMagicule(p), 1e-6, "max EP −5 %");
            assertEquals(9_500, EnergyHelper.getMaxAura(p), 1e-6);
            // 24,000 ticks is 20 minutes at 20 ticks a second. The 5-tick tolerance allows for
            // ticks that have passed since the debuff started.
            assertEquals(24_000, p.getEffect(MobEffects.WEAKNESS).getDuration(), 5, "20-minute debuffs");
            // Clearing the invulnerability window lets the second hit land right after the first.
            mob.invulnerableTime = 0;
            Game.run("hurt 10 " + mob.getId());
            // 10 × 0.75 = 7.5, which takes the mob from 480 to 472.5.
            assertEquals(472.5, mob.getHealth(), 1e-3, "damage ×0.75 during the recoil");
        });
        Game.run("logout");
    }
}
