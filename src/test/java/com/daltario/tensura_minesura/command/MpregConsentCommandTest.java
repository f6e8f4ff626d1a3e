/*
 * Tests /mpregg accept and decline under the consent game rule: with it on, using the mpreg skill
 * only sends a request to the target. The target's answer then decides whether their state
 * changes. pair() sets up caster and target, the press line activates the skill, and MpregState is
 * read to see the outcome. Each test turns the rule on and turns it off again in finally, because
 * game rules live on the shared server.
 */
package com.daltario.tensura_minesura.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.ability.skill.unique.mpreg.MpregGameRules;
import com.daltario.tensura_minesura.ability.skill.unique.mpreg.MpregState;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** /mpregg accept | decline: the answer to a pending Mpreg request (gamerule mpreggRequireConsent). */
class MpregConsentCommandTest {

    private static final MinecraftServer SERVER = Game.MAIN.server;

    /** Caster and target alone at x, the target 2 blocks in front (south) of the caster. */
    private static ServerPlayer[] pair(String caster, String target, double x) {
        // The caster logs in last, so it is the acting player for learn and for the later press
        // lines.
        Game.run("login " + target, "login " + caster, "learn mpreg");
        ServerPlayer c = SERVER.getPlayerList().getPlayerByName(caster);
        ServerPlayer t = SERVER.getPlayerList().getPlayerByName(target);
        c.teleportTo(SERVER.overworld(), x, 65.0, 9000.5, 0.0F, 0.0F);
        // A yaw of 180 turns the target back toward the caster.
        t.teleportTo(SERVER.overworld(), x, 65.0, 9002.5, 180.0F, 0.0F);
        return new ServerPlayer[] {c, t};
    }

    /**
     * Clearing the cooldown lets the skill fire again right after its first use, and if the skill
     * is absent nothing is done.
     */
    private static void cooledDown(ServerPlayer caster) {
        SkillAPI.getSkillsFrom(caster).getSkill(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "mpreg"))
                .ifPresent(s -> s.setCoolDown(0, 0));
    }

    @Test
    void theTargetDeclinesThenAccepts() {
        SERVER.getGameRules().getRule(MpregGameRules.REQUIRE_CONSENT).set(true, SERVER);
        try {
            ServerPlayer[] p = pair("p1Sire", "p1Bearer", 9000.5);
            String out = Game.run("press mpreg 0 61");
            assertTrue(out.contains("[to p1Bearer] §d[Mpregg] §fp1Sire §dwants to impregnate you. §a[Accept] §c[Decline]"), out);
            assertTrue(out.contains("[to p1Sire actionbar] §d[Mpregg] §7Request sent to p1Bearer — awaiting their consent."), out);
            // The target's level is still 0 while the request waits.
            assertEquals(0, MpregState.getLevel(p[1]), "nothing before consent");

            out = Game.run("as p1Bearer", "/mpregg decline");
            assertTrue(out.contains("[to p1Bearer actionbar] §7You declined."), out);
            assertTrue(out.contains("[to p1Sire] §d[Mpregg] §fp1Bearer declined."), out);

            cooledDown(p[0]); // 200 s
            // The first accept applies the effect: level 1 and p1Sire recorded as father. The
            // second accept finds no request left.
            out = Game.run("as p1Sire", "press mpreg 0 61", "as p1Bearer", "/mpregg accept", "/mpregg accept");
            assertTrue(out.contains("[to p1Sire] §d[Mpreg] §fYou impregnated §dp1Bearer§f!"), out);
            assertTrue(out.contains("[to p1Bearer] §d[Mpreg] §fYou've been impregnated by §dp1Sire§f..."), out);
            assertTrue(out.contains("[cmd error] §7No pending request."), out);
            assertEquals(1, MpregState.getLevel(p[1]));
            assertEquals(p[0].getUUID(), MpregState.getFather(p[1]));
        } finally {
            SERVER.getGameRules().getRule(MpregGameRules.REQUIRE_CONSENT).set(false, SERVER);
        }
    }

    @Test
    void lateOrOrphanedAnswersDoNothing() {
        SERVER.getGameRules().getRule(MpregGameRules.REQUIRE_CONSENT).set(true, SERVER);
        try {
            ServerPlayer[] p = pair("p1Suitor", "p1Waiter", 9100.5);
            // 601 ticks is one past 30 s (600 ticks), so the request has expired by the time of
            // the accept.
            String out = Game.run("press mpreg 0 61", "tick 601", "as p1Waiter", "/mpregg accept");
            assertTrue(out.contains("[to p1Waiter actionbar] §7The request expired."), "30 s: " + out);

            cooledDown(p[0]);
            // The caster sends a new request and logs out, so the accept reports them offline and
            // the level stays 0.
            Game.run("as p1Suitor", "press mpreg 0 61", "logout");
            out = Game.run("as p1Waiter", "/mpregg accept");
            assertTrue(out.contains("[to p1Waiter actionbar] §7p1Suitor is no longer online."), out);
            assertEquals(0, MpregState.getLevel(p[1]));
        } finally {
            SERVER.getGameRules().getRule(MpregGameRules.REQUIRE_CONSENT).set(false, SERVER);
        }
    }
}
