/*
 * Exercises the nobility subcommands of /minesura as typed by players and by an op: found, grant,
 * leave, revoke, rename, renametitle and disband, plus admin crown, remove and disband. Kingdoms
 * are read fresh from KingdomSavedData on the overworld, and players are resolved by name to their
 * UUIDs. Ranks are accepted by enum name or display name in any case, and messages use display
 * names: DUKE shows as Jarl, KNIGHT as Huskarl, LORD as Thegn, BARON as Hersir and MARQUIS as
 * Stallari. Each test ends by disbanding the kingdoms it founded.
 */
package com.daltario.tensura_minesura.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.feature.nobility.Kingdom;
import com.daltario.tensura_minesura.feature.nobility.KingdomSavedData;
import com.daltario.tensura_minesura.feature.nobility.Title;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** /minesura nobility ...: the nobility actions and the admin overrides, typed at the start. */
class MinesuraCommandsTest {

    /**
     * The saved data is fetched on every call, so each assertion sees the current state.
     */
    private static KingdomSavedData data() {
        return KingdomSavedData.get(Game.MAIN.server.overworld());
    }

    /**
     * The player must be online, because the name is resolved through the live player list.
     */
    private static UUID id(String name) {
        ServerPlayer p = Game.MAIN.server.getPlayerList().getPlayerByName(name);
        return p.getUUID();
    }

    @Test
    void foundGrantLeaveRevokeDisband() {
        // After the three logins "as p1King" picks the founder. "Jarl" is DUKE's display name, and
        // DUKE is already held by p1Jarl, so the second grant hits the cap of 1.
        String out = Game.run("login p1King", "login p1Jarl", "login p1Karl", "as p1King",
                "/minesura nobility found Vinland",
                "/minesura nobility grant p1Jarl DUKE",
                "/minesura nobility grant p1Karl Jarl");
        assertTrue(out.contains("[to p1King] You have founded the kingdom of Vinland."), out);
        assertTrue(out.contains("[to p1Karl] ♦ The kingdom of Vinland has been founded. Long live King p1King!"), out);
        assertTrue(out.contains("[to p1King] You granted the title of Jarl to p1Jarl."), out);
        assertTrue(out.contains("♦ p1Jarl has been granted the title of Jarl in the kingdom of Vinland!"), out);
        assertTrue(out.contains("Your kingdom already has the maximum number of Jarl (1)."), out);
        Kingdom vinland = data().byName("vinland");
        assertEquals(Title.KING, vinland.titleOf(id("p1King")));
        assertEquals(Title.DUKE, vinland.titleOf(id("p1Jarl")));

        // A Jarl may grant Huskarl, a rank below their own. When p1Karl then leaves, the King is
        // told using the rank's display name.
        out = Game.run("as p1Jarl", "/minesura nobility grant p1Karl huskarl", "as p1Karl", "/minesura nobility leave");
        assertTrue(out.contains("[to p1Jarl] You granted the title of Huskarl to p1Karl."), out);
        assertTrue(out.contains("[to p1Karl] You have left the kingdom of Vinland."), out);
        assertTrue(out.contains("[to p1King] p1Karl (Huskarl) has left your kingdom."), out);
        assertNull(data().titleOf(id("p1Karl")));

        // byName takes "vinland" earlier and "Vinland" here, so the lookup ignores case.
        out = Game.run("as p1King", "/minesura nobility revoke p1Jarl", "/minesura nobility disband");
        assertTrue(out.contains("[to p1King] You stripped p1Jarl of the title of Jarl."), out);
        assertTrue(out.contains("♦ The kingdom of Vinland has been disbanded."), out);
        assertNull(data().byName("Vinland"));
        assertTrue(data().getKingdoms().stream().noneMatch(k -> k.contains(id("p1King"))));
    }

    @Test
    void rankRulesRefuseWhatTheCodeForbids() {
        // p1Other founds Eastmark and cannot found a second kingdom. p1Queen founds Westmark and
        // is then refused a second one. BARON makes p1Hersir a Hersir, p1Other is already in
        // Eastmark, and p1Nobody is not online. Emperor is no rank, and the King may not leave. As
        // a Hersir, p1Hersir cannot grant an equal rank, rename the kingdom or revoke the Queen.
        String out = Game.run("login p1Queen", "login p1Hersir", "login p1Other", "as p1Other",
                "/minesura nobility found Eastmark", "/minesura nobility found Second",
                "as p1Queen", "/minesura nobility found Westmark",
                "/minesura nobility found Eastmark",
                "/minesura nobility grant p1Hersir BARON",
                "/minesura nobility grant p1Other knight",
                "/minesura nobility grant p1Nobody knight",
                "/minesura nobility grant p1Hersir Emperor",
                "/minesura nobility leave",
                "as p1Hersir", "/minesura nobility grant p1Other BARON", "/minesura nobility rename Hersirland",
                "/minesura nobility revoke p1Queen");
        assertTrue(out.contains("[to p1Other] You already belong to a kingdom."), out);
        assertTrue(out.contains("[to p1Queen] You already belong to a kingdom."), out);
        assertTrue(out.contains("[to p1Queen] p1Other already belongs to another kingdom (Eastmark)."), out);
        assertTrue(out.contains("[cmd error] p1Nobody is not online."), out);
        assertTrue(out.contains("[cmd error] No such rank: \"Emperor\"."), out);
        assertTrue(out.contains("The King cannot simply leave. Disband the kingdom instead."), out);
        assertTrue(out.contains("[to p1Hersir] You can only grant titles below your own (Hersir)."), out);
        assertTrue(out.contains("[to p1Hersir] Only the King may name the kingdom."), out);
        assertTrue(out.contains("[to p1Hersir] You can only revoke titles below your own."), out);
        assertEquals(Title.KING, data().titleOf(id("p1Queen")));

        // a renamed rank is accepted by its new name; § is refused; the default name restores it
        out = Game.run("as p1Queen", "/minesura nobility renametitle KNIGHT Sworn Blade",
                "/minesura nobility renametitle LORD §cRed",
                "/minesura nobility grant p1Hersir Sworn Blade",
                "/minesura nobility revoke p1Hersir",
                "/minesura nobility grant p1Hersir sworn blade",
                "/minesura nobility renametitle Sworn Huskarl");
        assertTrue(out.contains("The rank of Huskarl (Huskarl) is now called Sworn Blade in your kingdom."), out);
        assertTrue(out.contains("That name contains an invalid character."), out);
        assertTrue(out.contains("p1Hersir already holds the title of Hersir in your kingdom."), out);
        assertTrue(out.contains("You granted the title of Sworn Blade to p1Hersir."), out);
        assertTrue(out.contains("[to p1Queen] No such rank: \"Sworn\"."), out);
        Kingdom westmark = data().byName("Westmark");
        // The stored rank is KNIGHT, even though it was granted through its custom name.
        assertEquals(Title.KNIGHT, westmark.titleOf(id("p1Hersir")));
        // Renaming back to the default name clears the custom name.
        out = Game.run("/minesura nobility renametitle KNIGHT Huskarl");
        assertTrue(out.contains("is now called Huskarl again (default)."), out);
        assertEquals("Huskarl", westmark.displayName(Title.KNIGHT));

        // Each founder disbands their own kingdom so no kingdom is left behind.
        Game.run("/minesura nobility disband", "as p1Other", "/minesura nobility disband");
    }

    @Test
    void adminCrownRemoveDisbandAndOfflineRevoke() {
        // p1Old founds Northreach and grants MARQUIS and LORD. The admin crown is typed without op
        // and is refused.
        String out = Game.run("login p1Old", "login p1Heir", "login p1Gone", "as p1Old",
                "/minesura nobility found Northreach",
                "/minesura nobility grant p1Heir MARQUIS",
                "/minesura nobility grant p1Gone LORD",
                "/minesura nobility admin crown p1Heir");
        assertTrue(out.contains("Unknown or incomplete command"), "a player without op has no admin branch: " + out);
        Kingdom north = data().byName("Northreach");
        assertEquals(Title.KING, north.titleOf(id("p1Old")));

        // The UUID is read before logout, because id() only finds online players.
        UUID gone = id("p1Gone");
        // After p1Gone logs out, revoke still finds them by name and clears the title.
        out = Game.run("as p1Gone", "logout", "as p1Old", "/minesura nobility revoke p1Gone");
        assertTrue(out.contains("You stripped p1Gone of the title of Thegn."), "revoke works offline: " + out);
        assertNull(north.titleOf(gone));

        // As Dev, removing the King is refused. Crowning p1Heir works once and the second crown is
        // refused. p1Old, who now holds the heir's old Stallari rank, can then be removed.
        out = Game.run("as Dev",
                "/minesura nobility admin remove p1Old",
                "/minesura nobility admin crown p1Heir",
                "/minesura nobility admin crown p1Heir",
                "/minesura nobility admin remove p1Old",
                "/minesura nobility admin remove p1Nobody",
                "/minesura nobility admin disband Nowhere");
        assertTrue(out.contains("[cmd error] That is the King. Crown someone else first (admin crown) or disband the kingdom."), out);
        assertTrue(out.contains("[cmd] Crowned p1Heir King of Northreach."), out);
        assertTrue(out.contains("♦ p1Heir has been crowned King of Northreach! Long live the King!"), out);
        assertTrue(out.contains("[cmd error] p1Heir is already the King."), out);
        assertTrue(out.contains("[cmd] Removed p1Old (Stallari) from Northreach."), "the old king took the heir's rank: " + out);
        assertTrue(out.contains("[cmd error] Unknown player: p1Nobody"), out);
        assertTrue(out.contains("[cmd error] No kingdom named \"Nowhere\"."), out);
        assertEquals(Title.KING, north.titleOf(id("p1Heir")));
        assertNull(north.titleOf(id("p1Old")));

        // The lower-case "northreach" still finds the kingdom.
        out = Game.run("/minesura nobility admin disband northreach");
        assertTrue(out.contains("[cmd] Disbanded the kingdom of Northreach."), out);
        assertNull(data().byName("Northreach"));
    }
}
