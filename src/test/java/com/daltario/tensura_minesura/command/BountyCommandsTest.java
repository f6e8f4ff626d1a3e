/*
 * Drives the bounty commands end to end through Game.run, which plays scripted lines (logins, "as"
 * switches, gives, slash commands) and returns the captured chat as one string that the assertions
 * search. The first test walks through the refusals of place and confirm, then makes a real
 * deposit through the chest that opens. It then checks the stored entry, the coins taken, the
 * cooldown and the board screen, and removes the bounty at the end. The second test sets, adds and
 * reads reputation as an op, including for a player who has logged out.
 */
package com.daltario.tensura_minesura.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty.BountyData;
import com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty.BountyEntry;
import com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty.client.BountyScreen;
import com.daltario.tensura_minesura.feature.trading.CoinPurse;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** /bounty place | confirm | list and /bounty rep set | add | get. */
class BountyCommandsTest {

    @Test
    void placeDepositConfirmAndList() {
        // p1Patron logged in last and is the one acting, so placing on p1Patron is a self-bounty
        // and is refused. An extra of 15 is refused because it is not a multiple of 10. The plain
        // place fails because the patron holds no coins yet, and confirm then finds nothing
        // pending.
        String out = Game.run("login p1Wanted", "login p1Patron", "/bounty place p1Patron", "/bounty place p1Wanted 15",
                "/bounty place p1Wanted", "/bounty confirm");
        ServerPlayer patron = Game.MAIN.player;
        ServerPlayer wanted = Game.MAIN.server.getPlayerList().getPlayerByName("p1Wanted");
        assertTrue(out.contains("[to p1Patron] §cYou cannot place a bounty on yourself."), out);
        assertTrue(out.contains("[to p1Patron] §cExtra silver must be a multiple of 10 (0, 10, 20, ...)."), out);
        assertTrue(out.contains("(you don't have enough)."), "10 silver: " + out);
        assertTrue(out.contains("§cNo pending bounty. Use §e/bounty place <player>§c first."), out);

        // With 25 coins given, placing opens the deposit chest, and confirming it empty places
        // nothing and charges nothing.
        Game.run("give tensura:silver_coin 25", "/bounty place p1Wanted", "/bounty confirm");
        assertTrue(patron.received.contains("§cNo items deposited — bounty not placed."), "an empty chest places nothing");
        // 25 coins count as 2500 here, which shows that nothing was taken for the refused bounty.
        assertEquals(2500, CoinPurse.physicalValue(patron));

        // Ten extra silver on top of the base 10 makes 20 coins, so 2500 − 2000 leaves the 500
        // checked below.
        Game.run("/bounty place p1Wanted 10");
        ChestMenu chest = assertInstanceOf(ChestMenu.class, patron.containerMenu, "the deposit chest is open");
        // Three diamonds in slot 0 of the open chest are the deposit that confirm needs.
        chest.getSlot(0).set(new ItemStack(Items.DIAMOND, 3));
        out = Game.run("/bounty confirm");
        assertTrue(out.contains("[to p1Wanted] §6[Bounty] §fp1Patron §7placed a bounty on §cp1Wanted"), out);
        assertEquals(500, CoinPurse.physicalValue(patron), "10 + 10 extra silver paid");
        BountyData data = BountyData.get(Game.MAIN.server);
        List<BountyEntry> mine = data.getAllBounties().stream().filter(b -> b.targetId().equals(wanted.getUUID())).toList();
        assertEquals(1, mine.size());
        // The coin value of the entry equals the 20 coins paid.
        assertEquals(2000, mine.get(0).coinValue());
        assertEquals(3, mine.get(0).items().get(0).getCount());
        // One hour is 72000 ticks (20 × 3600), so 2 base hours plus 1 for the 10 extra silver
        // gives 216000. The tolerance of 2 allows for ticks that passed between confirm and this
        // read.
        assertEquals(3 * 72_000L, mine.get(0).expiresAtGameTime() - patron.level().getGameTime(), 2, "2 h + 1 h per 10 extra silver");

        // Right after a confirmed bounty a new place is refused with the remaining 3h wait, even
        // with fresh coins.
        out = Game.run("give tensura:silver_coin 20", "/bounty place p1Wanted");
        assertTrue(out.contains("§cYou must wait §f3h§c before placing another bounty."), out);

        Game.run("/bounty list");
        assertInstanceOf(BountyScreen.class, Minecraft.getInstance().screen, "the board opens");
        // Closing the board keeps the client screen from carrying into later runs.
        Minecraft.getInstance().setScreen(null);
        // Removing the entry leaves the shared bounty data as it was before the test.
        data.removeBounty(mine.get(0).bountyId());
    }

    @Test
    void reputationIsSetAddedAndReadByOps() {
        // The first rep get runs as p1Tracker without op and is refused, and "as Dev" switches to
        // an op. Setting 5 and adding 3 gives 8, and adding −10 gives −2. p1Ghost never logged in.
        String out = Game.run("login p1Tracker", "/bounty rep get p1Tracker", "as Dev", "/bounty rep set p1Tracker 5",
                "/bounty rep add p1Tracker 3", "/bounty rep get p1Tracker", "/bounty rep add p1Tracker -10", "/bounty rep get p1Ghost");
        assertTrue(out.contains("Unknown or incomplete command"), "op only: " + out);
        assertTrue(out.contains("[cmd] §aSet p1Tracker's reputation to §6★ 5"), out);
        assertTrue(out.contains("[cmd] §aAdded §63§a rep to p1Tracker. New total: §6★ 8"), out);
        assertTrue(out.contains("[cmd] §fp1Tracker§7's reputation: §6★ 8"), out);
        assertTrue(out.contains("[cmd error] §cPlayer 'p1Ghost' not found."), out);
        ServerPlayer tracker = Game.MAIN.server.getPlayerList().getPlayerByName("p1Tracker");
        // The reputation is kept both under bountyRep in the player's persistent data and in
        // BountyData, and both read −2.
        assertEquals(-2, tracker.getPersistentData().getInt("bountyRep"));
        assertEquals(-2, BountyData.get(Game.MAIN.server).getReputation(tracker.getUUID()));

        // After logout the name still resolves and shows the stored −2.
        out = Game.run("as p1Tracker", "logout", "as Dev", "/bounty rep get p1Tracker");
        assertTrue(out.contains("p1Tracker§7's reputation: §6★ -2"), "found by name while offline: " + out);
    }
}
