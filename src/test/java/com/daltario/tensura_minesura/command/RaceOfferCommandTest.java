/*
 * Tests /raceoffer accept and reject. Using a race item and waiting 41 ticks leaves a pending
 * offer on the player, and the answer either applies that race or drops the offer. race() reads
 * the current race id, or empty when there is none, and knows() checks whether a skill is learned.
 * The tests also set a pending id by hand to see that an unusable offer clears without effect.
 */
package com.daltario.tensura_minesura.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.core.RaceOffer;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** /raceoffer accept | reject: the answer to a race item's offer. */
class RaceOfferCommandTest {

    private static Optional<ResourceLocation> race(ServerPlayer p) {
        return RaceAPI.getRaceFrom(p).getRace().map(r -> r.getRace().getRegistryName());
    }

    private static boolean knows(ServerPlayer p, String skill) {
        return SkillAPI.getSkillsFrom(p).getSkill(ResourceLocation.parse(skill)).isPresent();
    }

    @Test
    void acceptTakesTheRaceItsStartingPoolsAndForgetsNonUniqueSkills() {
        // poison is a common skill and wonder_born is a unique. Using the_soul and ticking 41
        // shows the offer and stores its race id as pending.
        String out = Game.run("login p1Vessel", "learn tensura:poison", "learn wonder_born",
                "give the_soul", "use", "tick 41");
        ServerPlayer p = Game.MAIN.player;
        assertTrue(out.contains("Accept, and you shall become a §bLesser Soul§7."), out);
        assertEquals("tensura_minesura:lesser_soul", RaceOffer.getPending(p));

        // One tick after accept, the race is set, the common skill is gone and the unique remains.
        // Max aura is 500 and max magicule 1500, the current magicule is filled to 1500, and the
        // offer is cleared.
        out = Game.run("/raceoffer accept", "tick");
        assertTrue(out.contains("[to p1Vessel] §b✦ The soul settles into your being. You are now a §3§lLesser Soul§b."), out);
        assertEquals(Optional.of(ResourceLocation.parse("tensura_minesura:lesser_soul")), race(p));
        assertFalse(knows(p, "tensura:poison"), "a common skill is forgotten");
        assertTrue(knows(p, "tensura_minesura:wonder_born"), "a unique is kept");
        assertEquals(500.0, EnergyHelper.getMaxAura(p));
        assertEquals(1500.0, EnergyHelper.getMaxMagicule(p));
        assertEquals(1500.0, TensuraStorages.getExistenceFrom(p).getMagicule());
        assertFalse(RaceOffer.hasPending(p));

        // With the offer used up, a second accept finds nothing.
        out = Game.run("/raceoffer accept");
        assertTrue(out.contains("[to p1Vessel] §7There is no offer awaiting your answer."), out);
    }

    @Test
    void rejectKeepsTheRaceAndUnknownOffersFade() {
        // The first reject answers the construct_heart offer, and the second has nothing left. The
        // player keeps no race.
        String out = Game.run("login p1Refuser", "give construct_heart", "use", "tick 41", "/raceoffer reject", "/raceoffer reject");
        ServerPlayer p = Game.MAIN.player;
        assertTrue(out.contains("[to p1Refuser] §7You set the core down. Its faint hum goes quiet. You remain flesh and blood."), out);
        assertTrue(out.contains("[to p1Refuser] §7There is no offer awaiting your answer."), out);
        assertTrue(race(p).isEmpty());

        // Accepting an id that gives no race reports that the offer faded, clears it and leaves
        // the race empty.
        RaceOffer.setPending(p, "tensura_minesura:no_such_race");
        out = Game.run("/raceoffer accept");
        assertTrue(out.contains("[to p1Refuser] §cThe offer faded before you could take it."), out);
        assertFalse(RaceOffer.hasPending(p));
        assertTrue(race(p).isEmpty());
    }
}
