/*
 * Covers the /duel command: building, listing and deleting arenas, then challenge, deny, expiry,
 * accept and forfeit between two logged-in players. An arena counts as fully configured only once
 * its two bound corners, two spawns and two safe-zone corners are set, and each point is taken
 * from the position of the player running the command. The tests read positions and duel state
 * from DuelData and DuelManager, and the arenas are deleted in a finally block so a failure does
 * not leave them in the world data.
 */
package com.daltario.tensura_minesura.feature.duel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.registry.effect.ModEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** /duel arena ..., challenge, accept, deny, forfeit. */
class DuelCommandTest {

    /** Stands the current player at pos, then runs the arena subcommand there. */
    private static String setAt(String which, String arena, int x, int y, int z) {
        // Stands the player at the centre of the block's top face, so the command records exactly
        // x, y, z.
        Game.MAIN.player.teleportTo(Game.MAIN.server.overworld(), x + 0.5, y, z + 0.5, 0.0F, 0.0F);
        return Game.run("/duel arena " + which + " " + arena);
    }

    /**
     * Builds a 20 × 6 × 20 arena at x, with spawns 5 and 15 blocks in and a 4 × 4 safe zone 100
     * blocks off in x and z.
     */
    private static void arena(String name, int x) {
        Game.run("/duel arena create " + name);
        setAt("setpos1", name, x, 64, 8000);
        setAt("setpos2", name, x + 20, 70, 8020);
        setAt("setspawn1", name, x + 5, 64, 8010);
        setAt("setspawn2", name, x + 15, 64, 8010);
        setAt("setsafezone1", name, x + 100, 64, 8100);
        String out = setAt("setsafezone2", name, x + 104, 64, 8104);
        // Only the sixth point completes the arena, and the reply says so.
        assertTrue(out.contains("(arena fully configured!)"), out);
    }

    @Test
    void arenasAreCreatedSetListedAndDeleted() {
        // The same create command is run twice to get the duplicate-name error.
        String out = Game.run("login p1Builder", "/duel arena create p1pit", "/duel arena create p1pit");
        assertTrue(out.contains("[cmd] §6[Duel] §aCreated arena \"p1pit\". Now set its bounds and spawns"), out);
        assertTrue(out.contains("[cmd error] §cArena \"p1pit\" already exists."), out);
        out = setAt("setspawn1", "p1pit", 8200, 64, 8010);
        // A spawn alone leaves the arena incomplete, so the reply must not say "fully".
        assertTrue(out.contains("[cmd] §6[Duel] §aSet spawn1 of \"p1pit\" to 8200, 64, 8010") && !out.contains("fully"), out);
        out = setAt("setpos1", "p1none", 0, 64, 0);
        assertTrue(out.contains("[cmd error] §cNo arena named \"p1none\"."), out);

        arena("p1ring", 8300);
        DuelArena ring = DuelData.get(Game.MAIN.server.overworld()).arenas.get("p1ring");
        assertEquals(new BlockPos(8305, 64, 8010), ring.spawn1);
        assertEquals(new BlockPos(8404, 64, 8104), ring.safeZoneCorner2);
        out = Game.run("/duel arena list");
        // The list shows unfinished arenas in red and complete ones in green.
        assertTrue(out.contains("§cp1pit") && out.contains("§ap1ring"), "red until fully configured: " + out);

        // The second delete of the same name fails, showing the first one really removed it.
        out = Game.run("/duel arena delete p1pit", "/duel arena delete p1pit", "/duel arena delete p1ring");
        assertTrue(out.contains("[cmd] §6[Duel] §aDeleted arena \"p1pit\"."), out);
        assertTrue(out.contains("[cmd error] §cNo arena named \"p1pit\"."), out);
        assertFalse(DuelData.get(Game.MAIN.server.overworld()).arenas.containsKey("p1ring"));
    }

    @Test
    void challengeDenyAcceptForfeitAndExpiry() {
        Game.run("login p1Rival", "login p1Champion");
        ServerPlayer champion = Game.MAIN.player;
        ServerPlayer rival = Game.MAIN.server.getPlayerList().getPlayerByName("p1Rival");
        arena("p1field", 8500);
        Game.run("/duel arena create p1bare");
        try {
            // Runs four challenges in turn: against yourself, in a missing arena, in an incomplete
            // arena, and finally a valid one.
            String out = Game.run("/duel challenge p1Champion p1field", "/duel challenge p1Rival p1nowhere",
                    "/duel challenge p1Rival p1bare", "/duel challenge p1Rival p1field");
            assertTrue(out.contains("[cmd error] §cYou can't duel yourself."), out);
            assertTrue(out.contains("[cmd error] §cNo arena named \"p1nowhere\"."), out);
            assertTrue(out.contains("[cmd error] §cArena \"p1bare\" is not fully configured yet."), out);
            assertTrue(out.contains("[to p1Rival] §6[Duel] §ep1Champion §fhas challenged you to a duel in arena §ep1field"), out);
            assertTrue(out.contains("[to p1Champion] §6[Duel] §fChallenge sent to §ep1Rival§f."), out);

            // The second deny finds nothing, because denying consumed the challenge.
            out = Game.run("as p1Rival", "/duel deny", "/duel deny");
            assertTrue(out.contains("[to p1Rival] §6[Duel] §fChallenge denied."), out);
            assertTrue(out.contains("[to p1Champion] §6[Duel] §ep1Rival §fdenied your challenge."), out);
            assertTrue(out.contains("[cmd error] §cYou have no pending duel challenge."), out);

            // A challenge lapses after 1,200 ticks, so accepting after 1,201 finds none.
            out = Game.run("as p1Champion", "/duel challenge p1Rival p1field", "tick 1201", "as p1Rival", "/duel accept");
            assertTrue(out.contains("[cmd error] §cYou have no pending duel challenge."), "expired after 1200 t: " + out);

            out = Game.run("as p1Champion", "/duel challenge p1Rival p1field", "as p1Rival", "/duel accept",
                    "/duel challenge p1Champion p1field");
            assertTrue(out.contains("[to p1Champion] §c§lDUEL START! §fFight §ep1Rival§f!"), out);
            assertTrue(out.contains("[cmd error] §cYou're already in a duel."), out);
            assertTrue(DuelManager.isInDuel(champion.getUUID()) && DuelManager.isInDuel(rival.getUUID()));
            // Each fighter is moved to the centre of their spawn block: 8500 + 5 + 0.5 and 8500 +
            // 15 + 0.5.
            assertEquals(8505.5, champion.getX());
            assertEquals(8515.5, rival.getX());

            // The loser's health is lowered first, so the full heal after the duel can be seen.
            rival.setHealth(3.0F);
            // p1Rival is still the acting player. The second forfeit finds no duel to leave.
            out = Game.run("/duel forfeit", "/duel forfeit");
            assertTrue(out.contains("[to p1Rival] §c§lYou lost the duel.§f You've been moved to the safe zone."), out);
            assertTrue(out.contains("[to p1Champion] §a§lYou won the duel!"), out);
            assertTrue(out.contains("[to p1Rival] §6[Duel] §fYou're not in a duel."), out);
            assertFalse(DuelManager.isInDuel(champion.getUUID()));
            assertEquals(rival.getMaxHealth(), rival.getHealth(), "healed");
            // The safe-zone corners are 8600 to 8604 in x and 8100 to 8104 in z, so the loser
            // lands inside that block range.
            assertTrue(rival.getX() >= 8600 && rival.getX() < 8605 && rival.getZ() >= 8100 && rival.getZ() < 8105, "in the safe zone");
            assertEquals(1200, rival.getEffect(ModEffects.DAMAGE_IMMUNITY).getDuration());
            // Both fighters get 1,200 ticks of damage immunity.
            assertEquals(1200, champion.getEffect(ModEffects.DAMAGE_IMMUNITY).getDuration());
        } finally {
            Game.run("/duel arena delete p1field", "/duel arena delete p1bare");
        }
    }
}
