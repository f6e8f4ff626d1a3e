/*
 * Checks the Soul Link offer and the target's /soullink answer. Each test uses pair to log in the
 * host and then the soul, so the soul is the current player when Soul Link is learned. It uses
 * offer to fire the skill and then reads the chat each player received, the soul's persistent data
 * and its Tensura existence storage. The first test covers decline, accept and a second accept
 * with nothing pending. The second covers an offer that has expired and one whose linker has
 * logged out.
 */
package com.daltario.tensura_minesura.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** /soullink accept | decline: the target's answer to a Soul Link offer. */
class SoulLinkCommandTest {

    /**
     * The shared server that both tests look players up on by name.
     */
    private static final MinecraftServer SERVER = Game.MAIN.server;
    /**
     * Translation-key prefix; messages are matched on their keys, so the assertions do not depend
     * on any language file.
     */
    private static final String MSG = "tensura_minesura.message.soul_link.";

    /** The soul (current player, with Soul Link) faces the host 2 blocks south of it, away from everyone. */
    private static ServerPlayer[] pair(String soul, String host, double x) {
        // The order matters: the last login becomes the current player, so "learn" gives Soul Link
        // to the soul and not to the host.
        Game.run("login " + host, "login " + soul, "learn soul_link");
        ServerPlayer s = SERVER.getPlayerList().getPlayerByName(soul);
        ServerPlayer h = SERVER.getPlayerList().getPlayerByName(host);
        // Yaw 0 faces south and yaw 180 faces north, so the soul at z 9500.5 and the host at
        // 9502.5 look at each other. Each test passes its own x so the pairs stay apart.
        s.teleportTo(SERVER.overworld(), x, 65.0, 9500.5, 0.0F, 0.0F);
        h.teleportTo(SERVER.overworld(), x, 65.0, 9502.5, 180.0F, 0.0F);
        return new ServerPlayer[] {s, h};
    }

    private static void offer(ServerPlayer soul) {
        // Clears the skill cooldown so a test can make a second offer right after the first.
        SkillAPI.getSkillsFrom(soul).getSkill(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "soul_link"))
                .ifPresent(i -> i.setCoolDown(0, 0));
        // The press is made as the soul, so the offer is aimed at the host it is facing.
        Game.run("as " + soul.getGameProfile().getName(), "press soul_link 0");
    }

    @Test
    void theHostDeclinesThenAcceptsTheLink() {
        ServerPlayer[] p = pair("p1Wisp", "p1Shell", 9200.5);
        offer(p[0]);
        assertTrue(p[1].received.stream().anyMatch(m -> m.startsWith(MSG + "request(") && m.endsWith("[ACCEPT] [DECLINE]")),
                p[1].received.toString());
        assertTrue(p[0].received.stream().anyMatch(m -> m.startsWith(MSG + "request_sent(")), p[0].received.toString());

        // Declining must tell both sides and leave no SoulLinkPartner on the soul.
        String out = Game.run("as p1Shell", "/soullink decline");
        assertTrue(out.contains("[to p1Shell] " + MSG + "declined_self"), out);
        assertTrue(out.contains("[to p1Wisp] " + MSG + "declined_linker("), out);
        assertFalse(p[0].getPersistentData().hasUUID("SoulLinkPartner"));

        offer(p[0]);
        // The first accept uses up the request, so the second one in the same run gets no_pending.
        out = Game.run("as p1Shell", "/soullink accept", "/soullink accept");
        assertTrue(out.contains("[to p1Wisp] " + MSG + "linked_soul("), out);
        assertTrue(out.contains("[to p1Shell] " + MSG + "linked_host("), out);
        assertTrue(out.contains("[to p1Shell] " + MSG + "no_pending"), out);
        // A link is recorded twice: as the partner UUID in the soul's persistent data and as the
        // temporary owner in its existence storage.
        assertEquals(p[1].getUUID(), p[0].getPersistentData().getUUID("SoulLinkPartner"));
        assertEquals(p[1].getUUID(), TensuraStorages.getExistenceFrom(p[0]).getTemporaryOwner());
    }

    @Test
    void lateOrOrphanedAnswersLinkNothing() {
        ServerPlayer[] p = pair("p1Shade", "p1Husk", 9300.5);
        offer(p[0]);
        // 1201 ticks is one tick past 60 s at 20 ticks a second, so the request has expired by the
        // time it is accepted.
        String out = Game.run("tick 1201", "as p1Husk", "/soullink accept");
        assertTrue(out.contains("[to p1Husk] " + MSG + "expired"), "60 s: " + out);

        offer(p[0]);
        // The soul logs out before the answer. The accept reports linker_offline and also drops
        // the request, since the decline that follows finds nothing pending.
        out = Game.run("as p1Shade", "logout", "as p1Husk", "/soullink accept", "/soullink decline");
        assertTrue(out.contains("[to p1Husk] " + MSG + "linker_offline"), out);
        assertTrue(out.contains("[to p1Husk] " + MSG + "no_pending"), out);
        assertFalse(p[0].getPersistentData().hasUUID("SoulLinkPartner"));
    }
}
