/*
 * Smoke tests of the single booted game. The first checks that boot registered the mod's items,
 * skills, races, commands and dimensions, and that the reroll payload reached the client. The
 * second checks that typed console commands reach the dispatcher and echo their replies.
 */
package com.daltario.tensura_minesura;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.client.RerollClient;

import io.github.manasmods.manascore.race.api.RaceAPI;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class StartTest {

    /**
     * Counts only ids in the mod's own namespace, so other mods' registrations can't move the
     * thresholds below.
     */
    private static long ours(Iterable<ResourceLocation> ids) {
        long n = 0;
        for (ResourceLocation id : ids) if (id.getNamespace().equals(TensuraMinesura.MODID)) n++;
        return n;
    }

    @Test
    void bootRegistersContentCommandsPayloadsAndDimensions() {
        Game.run("tick");
        assertTrue(BuiltInRegistries.ITEM.containsKey(ResourceLocation.fromNamespaceAndPath(TensuraMinesura.MODID, "faction_charter")));
        assertTrue(ours(BuiltInRegistries.registry(ResourceLocation.fromNamespaceAndPath("manascore_skill", "skills")).keySet()) > 100, "skills registered");
        // An exact count, so adding or removing a race means changing this number.
        assertEquals(37, ours(RaceAPI.getRaceRegistry().keySet()), "races registered");
        for (String command : new String[] {"minesura", "duel", "faction", "raidboss", "bounty", "shops", "relic"})
            assertTrue(Game.MAIN.server.getCommands().getDispatcher().getRoot().getChild(command) != null, command);
        assertTrue(RerollClient.known, "the reroll sync payload reached the client at login");
        assertTrue(Game.MAIN.server.getLevel(Level.OVERWORLD) != null);
        assertEquals(5, Game.MAIN.server.levelKeys().size(), "overworld and the four mod dimensions");
    }

    @Test
    void consoleRunsTypedCommands() {
        // The same arena is created twice. The first succeeds, the list names it, and the repeat
        // is refused with an "already exists" reply; all three outputs come back joined into one
        // string.
        String out = Game.run("/duel arena create start_arena", "/duel arena list", "/duel arena create start_arena");
        assertTrue(out.contains("Created arena \"start_arena\""), out);
        assertTrue(out.contains("start_arena"), out);
        assertTrue(out.contains("already exists"), out);
    }
}
