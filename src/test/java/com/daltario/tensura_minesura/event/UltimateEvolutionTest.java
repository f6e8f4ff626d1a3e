/*
 * Checks that a player's fully mastered unique skill becomes its ultimate on a later player tick,
 * but only once the player is a true demon lord and holds enough magicule. The cost is taken from
 * MP, the unique is replaced, the player gets a message, and the world storage records who holds
 * the ultimate. It also checks that a second, unmastered unique stays as it is. SkillArena helpers
 * create the player, set energy and read MP, and the test frees the ultimate and logs the player
 * out at the end.
 */
package com.daltario.tensura_minesura.event;

import static com.daltario.tensura_minesura.ability.skill.ultimate.SkillArena.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.unique.ITrulyUnique;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** ult-evolution: an awakened player's mastered unique becomes its ultimate on the player tick. */
class UltimateEvolutionTest {

    private static boolean has(ServerPlayer p, String skill) {
        // True when the player's skill storage holds the skill with that id.
        return SkillAPI.getSkillsFrom(p).getSkill(id(skill)).isPresent();
    }

    @Test
    void masteredUniqueEvolvesOnceAwakenedWithTheMagicule() {
        ServerPlayer p = player("p5_evolver", 7000.5, 5000.5);
        Game.run("learn stormforged_hammer", "learn unchained_fury");
        // Switches to the Dev account to set mastery through the edit command, then switches back
        // to the evolving player.
        Game.run("as Dev", "/tensura edit p5_evolver ability mastery tensura_minesura:stormforged_hammer 100000", "as p5_evolver");
        energy(p, 10_000);

        // Twenty ticks give the player tick a chance to run the evolution check.
        Game.run("tick 20");
        assertTrue(has(p, "stormforged_hammer"), "not awakened yet: nothing evolves");

        Game.run("as Dev", "/tensura edit p5_evolver true_demon_lord true", "as p5_evolver");
        energy(p, 4_000);
        Game.run("tick 20");
        assertTrue(has(p, "stormforged_hammer"), "4000 MP is short of the 4500 the evolution costs");
        // A failed attempt leaves the MP untouched.
        assertEquals(4_000, mp(p), 0.01);

        energy(p, 10_000);
        String out = Game.run("tick 20");
        assertFalse(has(p, "stormforged_hammer"), "the unique is forgotten");
        assertTrue(has(p, "ultimate_thor"), "and becomes Ultimate Thor");
        // The evolution costs 4,500 MP, so 10,000 leaves 5,500.
        assertEquals(10_000 - 4_500, mp(p), 0.01);
        assertTrue(out.contains("[to p5_evolver] tensura_minesura.ultimate.evolved"), out);
        ITrulyUnique world = TensuraStorages.getUniqueStorageFrom(Game.MAIN.server.overworld());
        assertEquals(Optional.of(p.getUUID()), world.getOwner(id("ultimate_thor")), "the world records its holder");
        // The new ultimate instance is flagged in its tag to cost no magicule.
        assertTrue(instance(p, "ultimate_thor").getOrCreateTag().getBoolean("NoMagiculeCost"));
        assertTrue(has(p, "unchained_fury"), "an unmastered unique stays");
        assertFalse(has(p, "ultimate_fenrir"));

        // Releases the ultimate from world storage and logs the player out, so the shared world
        // can hand it out again.
        world.removeSkill(id("ultimate_thor"));
        leave("p5_evolver");
    }
}
