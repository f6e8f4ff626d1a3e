/*
 * Checks that an op's promote and demote change a faction's type and level, and that members over
 * the per-type membership cap are removed from it. Four factions are founded straight through the
 * registry with an open join policy, and one member joins several of them before the commands run
 * as Dev. The finally block disbands all four, so the registry keeps none of them for later tests.
 */
package com.daltario.tensura_minesura.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.feature.faction.Faction;
import com.daltario.tensura_minesura.feature.faction.FactionRegistry;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** /faction admin promote | demote: faction type changes and the membership caps they enforce. */
class FactionAdminCommandTest {

    /**
     * Logging in makes the new player the acting one, which is what Game.MAIN.player then returns.
     */
    private static ServerPlayer player(String name) {
        Game.run("login " + name);
        return Game.MAIN.player;
    }

    /**
     * The tag is the last four letters in upper case, e.g. "P1 Alpha" gives "LPHA". The factions
     * map is keyed by the lower-cased name.
     */
    private static Faction found(FactionRegistry reg, String name, ServerPlayer leader) {
        assertTrue(reg.create(name, name.substring(name.length() - 4).toUpperCase(), leader.getUUID(), leader.getGameProfile().getName()));
        Faction f = reg.factions.get(name.toLowerCase());
        f.joinPolicy = Faction.JoinPolicy.OPEN;
        return f;
    }

    @Test
    void promoteAndDemoteChangeTheTypeAndDropMembersOverTheCap() {
        FactionRegistry reg = FactionRegistry.get(Game.MAIN.server);
        Faction alpha = found(reg, "P1 Alpha", player("p1LeadA"));
        Faction beta = found(reg, "P1 Betas", player("p1LeadB"));
        Faction gamma = found(reg, "P1 Gamma", player("p1LeadC"));
        Faction delta = found(reg, "P1 Delta", player("p1LeadD"));
        ServerPlayer member = player("p1Member");
        UUID m = member.getUUID();
        try {
            // The member starts in two organizations, Alpha and Betas.
            assertTrue(reg.joinOpen(alpha, m, "p1Member") && reg.joinOpen(beta, m, "p1Member"));

            // Alpha is still at level 1, below the level 10 that promotion requires.
            String out = Game.run("as Dev", "/faction admin promote P1 Alpha");
            assertTrue(out.contains("[cmd error] §cP1 Alpha must be at level 10 before it can be promoted to a Kingdom (currently level 1)."), out);
            alpha.level = 10;
            beta.level = 10;
            // The lower-case "p1 alpha" still finds Alpha, which becomes a Kingdom and goes from
            // level 10 to 11. Promoting Betas as well would put the member in two kingdoms, so the
            // one-kingdom cap removes them from Betas.
            out = Game.run("/faction admin promote p1 alpha", "/faction admin promote P1 Betas");
            assertTrue(out.contains("[cmd] §aP1 Alpha §7was promoted to a §6Kingdom§7."), out);
            assertEquals(Faction.Type.KINGDOM, alpha.type);
            assertEquals(11, alpha.level);
            assertTrue(out.contains("§71 member(s) were removed for exceeding the faction-type cap."), "one kingdom each: " + out);
            assertTrue(out.contains("[to p1Member] §6[Faction] §fYou were removed from §6P1 Betas§f — it changed type and you were over the cap."), out);
            assertFalse(beta.members.containsKey(m));
            assertTrue(alpha.members.containsKey(m));

            // The member is now in Alpha (a kingdom) plus Gamma and Delta. Demoting Alpha makes it
            // their third organization, so Alpha drops them, and its level falls back from 11 to
            // 10.
            assertTrue(reg.joinOpen(gamma, m, "p1Member") && reg.joinOpen(delta, m, "p1Member"));
            out = Game.run("/faction admin demote P1 Alpha", "/faction admin demote P1 Nowhere");
            assertTrue(out.contains("[cmd] §aP1 Alpha §7was demoted back to an §7Organization§7."), out);
            assertEquals(Faction.Type.ORGANIZATION, alpha.type);
            assertEquals(10, alpha.level);
            assertFalse(alpha.members.containsKey(m), "a third organization is over the cap");
            assertTrue(alpha.isLeader(alpha.leader) && alpha.members.containsKey(alpha.leader), "leaders stay");
            assertTrue(out.contains("[cmd error] §cNo faction named §fP1 Nowhere"), out);

            // p1Member has no op, so demote is refused and Betas stays a Kingdom.
            out = Game.run("as p1Member", "/faction admin demote P1 Betas");
            assertTrue(out.contains("Unknown or incomplete command"), "op only: " + out);
            assertEquals(Faction.Type.KINGDOM, beta.type);
        } finally {
            for (Faction f : new Faction[] {alpha, beta, gamma, delta}) reg.disband(f.key());
        }
    }
}
