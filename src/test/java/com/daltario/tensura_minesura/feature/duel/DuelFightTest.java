/*
 * Plays whole duels between scripted players and checks the results on the live server. A lethal
 * hit must end the duel instead of killing the loser, and a logout must hand the win to the
 * opponent. The `arena` helper builds each arena by moving the current player to every point and
 * issuing `/duel arena` there, so those calls must come before any challenge. Each test then
 * challenges, accepts and inspects the `DuelSession` from `DuelManager` while the duel runs. Once
 * the duel ends it checks the session's boss bars, the loser's position and health, and the
 * damage-immunity effect.
 */
package com.daltario.tensura_minesura.feature.duel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.registry.effect.ModEffects;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class DuelFightTest {

    /**
     * Looks up an online player by name; for a name that is not logged in the player list returns
     * null.
     */
    private static ServerPlayer player(String name) {
        return Game.MAIN.server.getPlayerList().getPlayerByName(name);
    }

    /** The current player stands at x y z and sets that arena point. */
    private static void setPoint(String which, String arena, double x, double y, double z) {
        // The arena commands read the issuing player's position, so the player is moved first; yaw
        // and pitch are zero because only the coordinates matter.
        Game.MAIN.player.moveTo(x, y, z, 0.0F, 0.0F);
        Game.run("/duel arena " + which + " " + arena);
    }

    /** Arena with bounds 100..120, spawns inside and a safe zone at 200..205 (made by the current player). */
    private static void arena(String name, int offset) {
        Game.run("/duel arena create " + name);
        setPoint("setpos1", name, 100 + offset, 65, 100);
        setPoint("setpos2", name, 120 + offset, 70, 120);
        setPoint("setspawn1", name, 105 + offset, 65, 105);
        setPoint("setspawn2", name, 115 + offset, 65, 115);
        setPoint("setsafezone1", name, 200 + offset, 65, 200);
        setPoint("setsafezone2", name, 205 + offset, 66, 205);
    }

    @Test
    void lethalHitEndsTheDuelWithoutDeath() {
        // Four players log in and the last command makes DuelAva the current player, so the arena
        // is created and the challenge is sent in her name.
        Game.run("login DuelAva", "login DuelBen", "login DuelSpy", "login DuelFar", "as DuelAva");
        arena("p2duel", 0);
        String out = Game.run("/duel challenge DuelBen p2duel");
        assertTrue(out.contains("[to DuelBen] §6[Duel] §eDuelAva §fhas challenged you"), out);
        out = Game.run("as DuelBen", "/duel accept");
        assertTrue(out.contains("DUEL START! §fFight §eDuelAva"), out);
        ServerPlayer ava = player("DuelAva"), ben = player("DuelBen");
        // Spawn 1 was set at x 105, and the duel start places the fighter on the block's centre:
        // 105 + 0.5 = 105.5.
        assertEquals(105.5, ava.getX(), 1e-6);
        // DuelBen takes spawn 2, set at z 115, and lands on 115.5 for the same reason.
        assertEquals(115.5, ben.getZ(), 1e-6);

        // The bounds end at x 120, so x 150 is 30 blocks outside and within the 40-block viewing
        // range. DuelFar at 300/300 is 180 blocks beyond the bounds on each axis and must not see
        // the bars.
        player("DuelSpy").moveTo(150, 65, 110, 0, 0);   // within 40 blocks of the bounds
        player("DuelFar").moveTo(300, 65, 300, 0, 0);
        // One tick lets the session refresh which nearby players see its boss bars.
        Game.run("tick");
        DuelSession session = DuelManager.getSession(ben.getUUID());
        assertNotNull(session);
        assertTrue(session.bar1.getPlayers().contains(player("DuelSpy")));
        assertTrue(session.bar2.getPlayers().contains(ava));
        assertFalse(session.bar1.getPlayers().contains(player("DuelFar")));
        // bar1 is titled with DuelAva's name and her current and maximum health, here the full 20
        // of 20.
        assertEquals("DuelAva §7(20/20 HP)", session.bar1.getName().getString());

        // DuelBen is still the current player, so he takes 100 damage, far above his 20 health,
        // which would kill him outside a duel.
        out = Game.run("hurt 100");
        assertTrue(out.contains("[to DuelBen] §c§lYou lost the duel."), out);
        assertTrue(out.contains("[to DuelAva] §a§lYou won the duel!"), out);
        assertFalse(ben.isDeadOrDying());
        assertEquals(ben.getMaxHealth(), ben.getHealth());
        // The safe zone corners are blocks 200 and 205, and a block spans one unit, so a valid
        // position lies in 200 up to but not including 206.
        assertTrue(ben.getX() >= 200 && ben.getX() < 206 && ben.getZ() >= 200 && ben.getZ() < 206, "in the safe zone");
        // The loser gets 1200 ticks of damage immunity; the winner is only checked for having the
        // effect at all.
        assertEquals(1200, ben.getEffect(ModEffects.DAMAGE_IMMUNITY).getDuration());
        assertTrue(ava.hasEffect(ModEffects.DAMAGE_IMMUNITY));
        assertFalse(DuelManager.isInDuel(ava.getUUID()));
        assertTrue(session.bar1.getPlayers().isEmpty());

        // A 5-point hit after the duel must leave health unchanged while the immunity effect runs.
        float before = ben.getHealth();
        Game.run("hurt 5");
        assertEquals(before, ben.getHealth(), "post-duel immunity");
    }

    @Test
    void loggingOutLosesTheDuel() {
        Game.run("login DuelCid", "login DuelDan", "as DuelCid");
        // An offset of 1000 puts this arena at x 1100..1120, well clear of the other test's arena.
        arena("p2duel2", 1000);
        // The final command makes DuelCid current again, so the logout below removes the
        // challenger while the duel is running.
        Game.run("/duel challenge DuelDan p2duel2", "as DuelDan", "/duel accept", "as DuelCid");
        String out = Game.run("logout");
        assertTrue(out.contains("[to DuelDan] §a§lYou won the duel!"), out);
        assertFalse(DuelManager.isInDuel(player("DuelDan").getUUID()));
        assertTrue(player("DuelDan").hasEffect(ModEffects.DAMAGE_IMMUNITY));
    }
}
