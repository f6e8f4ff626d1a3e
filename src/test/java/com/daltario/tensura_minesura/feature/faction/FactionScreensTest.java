/*
 * Drives the faction feature end to end through its client screens and the server-side registry,
 * then checks the resulting faction data. The static helpers wrap the shared UI driver: `found`
 * walks the charter, browse and create screens, `clickRow` clicks a browse result by screen
 * coordinates, and `field` reads private layout values by reflection. Every test works against the
 * one `FactionRegistry` of `Game.MAIN.server`, so factions created here stay visible to later
 * tests unless they are disbanded. Most steps must run in order, because each click acts on
 * whatever screen the previous step left open.
 */
package com.daltario.tensura_minesura.feature.faction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static com.daltario.tensura_minesura.feature.FeatureUi.capture;
import static com.daltario.tensura_minesura.feature.FeatureUi.click;
import static com.daltario.tensura_minesura.feature.FeatureUi.coins;
import static com.daltario.tensura_minesura.feature.FeatureUi.player;
import static com.daltario.tensura_minesura.feature.FeatureUi.type;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.feature.faction.client.FactionBrowseScreen;
import com.daltario.tensura_minesura.feature.faction.client.FactionScreen;
import com.daltario.tensura_minesura.feature.faction.menu.FactionVaultMenu;
import com.daltario.tensura_minesura.feature.trading.CoinPurse;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class FactionScreensTest {

    /**
     * Looked up again on each call rather than cached, so every assertion sees the registry of the
     * current server state.
     */
    static FactionRegistry reg() {
        return FactionRegistry.get(Game.MAIN.server);
    }

    /** The current player founds a faction through the charter and the create screen. */
    static String found(String name, int joinClicks) {
        // 1000 coins covers the founding fee that
        // `charterOpensBrowseAndTheCreateScreenFoundsAFaction` shows as 10 silver. At 100 bronze
        // per silver (1234 is shown there as 12 S 34 B), the fee is exactly 1000.
        coins(1000);
        Game.run("give faction_charter", "use");
        // The charter opens the hub instead of the browse screen when the player already has a
        // faction screen to show, so the helper first steps back to browse.
        if (Minecraft.getInstance().screen instanceof FactionScreen) click("Browse other factions");
        click("Create a faction");
        type("Faction name", name);
        // Each click cycles the join policy from its default. As the callers' notes show, 0 clicks
        // gives INVITE_ONLY, 1 gives OPEN and 2 gives REQUEST.
        for (int i = 0; i < joinClicks; i++) click("Joining:");
        click("CREATE");
        // CREATE only asks for confirmation; the server acts on the second click, and its output
        // is returned to the caller.
        return click("Sure? Click again");
    }

    /** Clicks the browse screen's result row (the rows are drawn, not widgets). */
    private static String clickRow(int row) throws Exception {
        // Result rows are painted rather than added as widgets, so the click is aimed by
        // coordinates derived from the screen's private `left`, `top` and `ROW_H`. For row 1 it
        // lands at x = left + 20 and y = top + 78 + ROW_H + 4.
        FactionBrowseScreen s = (FactionBrowseScreen) Minecraft.getInstance().screen;
        int left = field(s, "left"), top = field(s, "top"), rowH = field(s, "ROW_H");
        return capture(() -> Minecraft.getInstance().mouseClicked(left + 20, top + 78 + row * rowH + 4, 0));
    }

    private static int field(Object o, String name) throws Exception {
        // `getDeclaredField` only searches the screen's own class, so the names must be declared
        // there and not inherited. For a static field such as `ROW_H`, `getInt` ignores the object
        // passed.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(o);
    }

    /**
     * A fresh player starts with 0 coins, so the first valid name fails on funds. The fee is then
     * checked again at confirmation, after coins vanish between the two clicks.
     */
    @Test
    void charterOpensBrowseAndTheCreateScreenFoundsAFaction() {
        Game.run("login FacAda", "give faction_charter");
        // Clearing any leftover screen makes the following `use` open the charter's first screen
        // from scratch.
        Minecraft.getInstance().setScreen(null);
        String out = Game.run("use", "screen");
        assertTrue(out.contains("[screen] FactionBrowseScreen opened"), out);
        assertTrue(out.contains("You're not in a faction yet."), out);

        out = click("Create a faction") + Game.run("screen");
        assertTrue(out.contains("FactionCreateScreen opened"), out);
        assertTrue(out.contains("Your coins: §70") && out.contains("can't afford"), "the server's coin count arrives: " + out);
        type("Faction name", "ab");
        click("CREATE");
        // "ab" is two characters, below the 3–24 range, so creation is refused before funds are
        // checked.
        assertTrue(Game.run("screen").contains("Name must be 3–24 characters."));
        type("Faction name", "abc Wolves");
        click("CREATE");
        assertTrue(Game.run("screen").contains("You don't have 10§7S."));

        coins(1234);
        click("Go back");
        out = click("Create a faction") + Game.run("screen");
        assertTrue(out.contains("Your coins: 12§7S 34§cB"), out);
        type("Faction name", "abc Wolves");
        type("Description", "We hunt");
        click("Joining:");                 // Invitation only -> Public (open)
        click("CREATE");
        Game.MAIN.player.getInventory().setItem(27, ItemStack.EMPTY);   // 12 silver spent meanwhile
        out = click("Sure? Click again");
        assertTrue(out.contains("Founding a faction costs §610§7S"), "the server checks again: " + out);
        // The registry keys factions by their lower-cased name, which is why lookups here use "abc
        // wolves".
        assertNull(reg().factions.get("abc wolves"));

        coins(1200);
        // The purse now holds the 34 bronze left from before plus 1200, so 1234 − 1000 = 234
        // remains afterwards, as asserted below.
        out = click("Sure? Click again");
        assertTrue(out.contains("Founded §6abc Wolves"), out);
        assertTrue(out.contains("[screen] FactionScreen opened"), out);
        Faction f = reg().factions.get("abc wolves");
        assertEquals("ABCW", f.tag);
        assertTrue(f.isLeader(Game.MAIN.player.getUUID()));
        assertEquals("We hunt", f.description);
        assertEquals(Faction.Visibility.PUBLIC, f.visibility);
        assertEquals(Faction.JoinPolicy.OPEN, f.joinPolicy);
        assertEquals(234, CoinPurse.physicalValue(Game.MAIN.player));
        assertTrue(Game.run("screen").contains("Leader: §fFacAda"));

        click("Browse other factions");
        out = click("Create a faction") + Game.run("screen");
        // A leader sees the create button disabled with a reason instead of being able to open the
        // form.
        assertTrue(out.contains("\"§cYou already lead a faction\" (inactive)"), out);
    }

    /**
     * Three players found one faction each under the three join policies. Other players then join
     * directly, send a request that the leader approves, and accept an invitation from the private
     * faction.
     */
    @Test
    void browseSearchJoinRequestAndInvite() throws Exception {
        Game.run("login FacBo");
        found("Blue Herons", 1);                      // OPEN
        Game.run("login FacCy");
        found("Red Cranes", 2);                       // REQUEST
        Game.run("login FacDi");
        found("Grey Owls", 0);                        // INVITE_ONLY
        click("Configuration");
        // Grey Owls also contains the letter "e", so its absence from the search below comes only
        // from this visibility switch.
        click("Visibility: PUBLIC");                  // now private: not listed

        Game.run("login FacEd", "give faction_charter", "use");
        type("search", "e");
        String out = click("Search") + Game.run("screen");
        assertTrue(out.contains("Blue Herons") && out.contains("Red Cranes"), out);
        assertFalse(out.contains("Grey Owls"), out);
        type("search", "herons");
        click("Search");
        // Blue Herons is OPEN, so clicking its row joins at once and switches to the faction hub.
        out = clickRow(0);
        assertTrue(out.contains("Joined §6Blue Herons"), out);
        assertInstanceOf(FactionScreen.class, Minecraft.getInstance().screen);
        assertTrue(reg().factions.get("blue herons").members.containsKey(Game.MAIN.player.getUUID()));

        Game.run("login FacFi", "give faction_charter", "use");
        type("search", "cranes");
        click("Search");
        // Red Cranes uses REQUEST, so the same row click only files a request for the leader to
        // approve.
        out = clickRow(0);
        assertTrue(out.contains("Request sent to §6Red Cranes"), out);
        Game.run("as FacCy", "give faction_charter", "use");
        click("Members");
        out = click("Approve: FacFi");
        assertTrue(out.contains("[to FacFi] §6[Faction] §fYour request to join §6Red Cranes§f was approved."), out);
        assertTrue(reg().factions.get("red cranes").members.containsValue("FacFi"));

        Game.run("as FacDi", "give faction_charter", "use");
        click("Members");
        type("player name", "Nobody");
        out = click("Invite");
        assertTrue(out.contains("No online player named §fNobody"), out);
        // Invites only reach online players, so FacGu has to log in before FacDi becomes the
        // acting player again.
        Game.run("login FacGu", "as FacDi", "give faction_charter", "use");
        click("Members");
        type("player name", "FacGu");
        out = click("Invite");
        assertTrue(out.contains("[to FacGu] §6[Faction] §fYou've been invited to §6Grey Owls§f. Open your Faction Charter to accept."), out);
        Game.run("as FacGu", "give faction_charter", "use");
        assertTrue(Game.run("screen").contains("Invited to §6Grey Owls"));
        out = click("Accept");
        assertTrue(out.contains("Joined §6Grey Owls"), out);
        assertEquals(2, reg().factions.get("grey owls").memberCount());
    }

    /**
     * Covers the faction hub's bank, level upgrade, custom ranks, leaving, the Kingdom promotion
     * with its capital teleport, renaming and the four-step disband.
     */
    @Test
    void hubBankRanksCapitalRenameLeaveAndDisband() throws Exception {
        Game.run("login FacHal");
        found("Gold Hall", 1);
        Faction f = reg().factions.get("gold hall");
        coins(700);
        click("Faction Bank");
        type("1", "5");
        click("Gold");
        click("Stellar");
        // The denomination button cycles on each click. After these three clicks the typed 5 means
        // 5 silver, which is 500 coins.
        click("Bronze");                              // now Silver
        String out = click("Deposit");
        assertTrue(out.contains("Deposited §6500§a to the faction bank."), out);
        assertEquals(500, f.bank);
        // The upgrade takes the whole 500 from the bank, leaving 0 there. The purse keeps 700 −
        // 500 = 200.
        out = click("Upgrade to Lv 2");
        assertTrue(out.contains("Faction upgraded to level §62"), out);
        assertEquals(2, f.level);
        assertEquals(0, f.bank);
        assertEquals(200, CoinPurse.physicalValue(Game.MAIN.player));

        Game.run("login FacIvy", "give faction_charter", "use");
        type("search", "gold");
        click("Search");
        clickRow(0);
        Game.run("as FacHal", "use");
        click("Rank Management");
        type("new rank name", "Guard");
        out = click("Add rank");
        assertTrue(out.contains("Rank created."), out);
        click("▶ Guard");
        click("§7Invite");
        // Toggling Invite on the new Guard rank, at index 1, turns its permission bits into
        // exactly 1.
        assertEquals(1, f.ranks.get(1).permissions);
        click("Members");
        // Index 1 selects the second "Member" button, since the Members tab label matches first.
        out = click("Member", 1);                     // FacIvy's rank button (after the Members tab) cycles her rank
        assertTrue(out.contains("Rank updated."), out);
        assertEquals(1, f.rankIndexOf(player("FacIvy").getUUID()));
        Game.run("as FacIvy", "use");
        click("Members");
        assertTrue(Game.run("screen").contains("\"Invite\""), "a Guard may invite");
        click("Main Menu");
        out = click("Leave Faction");
        assertTrue(out.contains("You left §6Gold Hall"), out);
        assertFalse(f.members.containsValue("FacIvy"));

        Game.run("as FacHal", "give faction_charter", "use");
        out = Game.run("screen");
        assertFalse(out.contains("Set Capital here"), "organizations have no capital");
        // Level 10 is set directly so the admin promotion succeeds, and promoting raises it by
        // one, to 11.
        f.level = 10;
        out = Game.run("as Dev", "/faction admin promote Gold Hall", "as FacHal");
        assertTrue(out.contains("promoted to a §6Kingdom"), out);
        assertEquals(Faction.Type.KINGDOM, f.type);
        assertEquals(11, f.level);
        Game.run("use");
        // The capital is stored at this spot; moving back to the origin afterwards proves the
        // teleport really moves the player, as the x check shows.
        Game.MAIN.player.moveTo(40.5, 70, -30.5, 0, 0);
        click("Set Capital here");
        Game.MAIN.player.moveTo(0.5, 65, 0.5, 0, 0);
        out = click("Teleport to Capital");
        assertTrue(out.contains("Teleported to the Capital."), out);
        assertEquals(40.5, Game.MAIN.player.getX(), 1e-6);
        out = click("Teleport to Capital");
        assertTrue(out.contains("still cooling down"), out);

        click("Configuration");
        type("faction name", "Golden Hall");
        out = click("Rename");
        assertTrue(out.contains("Renamed to §6Golden Hall"), out);
        // Renaming re-keys the same `Faction` object under the new lower-cased name instead of
        // creating a copy.
        assertEquals(f, reg().factions.get("golden hall"));
        click("Disband Faction");
        // Disbanding needs four confirming clicks in a row, and only the last one removes the
        // faction.
        click("Are you sure?");
        click("cannot be undone");
        out = click("FINAL WARNING");
        assertTrue(out.contains("Faction disbanded."), out);
        assertNull(reg().factions.get("golden hall"));
        assertInstanceOf(FactionBrowseScreen.class, Minecraft.getInstance().screen);
    }

    /**
     * Menu slots 54 and up map onto the player's main inventory, starting at inventory slot 9.
     * Quick-moving two stacks of 40 at level 1 splits into 64 + 16, while at level 4 two stacks of
     * 60 merge into one slot of 120. The vault contents must also survive a registry save/load
     * round trip.
     */
    @Test
    void vaultKeepsItemsPerTabAndStackCap() {
        Game.run("login FacVal");
        found("Vault Keepers", 0);
        Faction f = reg().factions.get("vault keepers");
        ServerPlayer sp = Game.MAIN.player;
        String out = click("Open Vault") + Game.run("screen");
        assertTrue(out.contains("[screen] FactionVaultScreen opened"), out);
        // Only Tab 1 is usable at level 1; the second tab's button is drawn as an inactive
        // "Locked" entry.
        assertTrue(out.contains("text: Tab 1") && out.contains("text: §8Locked"), out);
        assertTrue(Game.run("screen").contains("[1] Button \"§8Locked\" (inactive)"));
        FactionVaultMenu menu = (FactionVaultMenu) sp.containerMenu;

        sp.getInventory().setItem(9, new ItemStack(Items.DIAMOND, 40));
        sp.getInventory().setItem(10, new ItemStack(Items.DIAMOND, 40));
        menu.clicked(54, 0, ClickType.QUICK_MOVE, sp);   // first inventory row slot 9
        menu.clicked(55, 0, ClickType.QUICK_MOVE, sp);
        assertEquals(64, f.vaultTabs[0].getItem(0).getCount(), "level 1 caps a vault stack at 64");
        assertEquals(16, f.vaultTabs[0].getItem(1).getCount());
        // `clickMenuButton` refuses the locked tab and leaves the active tab at 0.
        assertFalse(menu.clickMenuButton(sp, 1), "tab 2 is locked below level 4");
        assertEquals(0, menu.getActiveTab());

        Minecraft.getInstance().screen.onClose();
        // The vault menu lives only as long as its client screen. Reopening through the charter is
        // needed before the next menu cast.
        assertFalse(sp.containerMenu instanceof FactionVaultMenu, "closing the screen closes the menu");
        f.level = 4;
        Game.run("give faction_charter", "use");
        click("Open Vault");
        menu = (FactionVaultMenu) sp.containerMenu;
        // The screen dump refreshes the UI driver's view of the new screen's widgets before "Tab
        // 2" is clicked.
        Game.run("screen");
        click("Tab 2");
        assertEquals(1, menu.getActiveTab());
        sp.getInventory().setItem(11, new ItemStack(Items.EMERALD, 60));
        sp.getInventory().setItem(12, new ItemStack(Items.EMERALD, 60));
        menu.clicked(56, 0, ClickType.QUICK_MOVE, sp);
        menu.clicked(57, 0, ClickType.QUICK_MOVE, sp);
        // 120 fits under the level-4 cap of 256, so both emerald stacks end up in slot 0 of the
        // second tab.
        assertEquals(120, f.vaultTabs[1].getItem(0).getCount(), "level 4 allows 256 per stack");

        CompoundTag saved = reg().save(new CompoundTag(), sp.registryAccess());
        // Loads into a separate registry from the saved tag, so these checks read only what was
        // serialized.
        Faction back = FactionRegistry.load(saved, sp.registryAccess()).factions.get("vault keepers");
        assertNotNull(back);
        assertEquals(120, back.vaultTabs[1].getItem(0).getCount());
        assertEquals(Items.DIAMOND, back.vaultTabs[0].getItem(0).getItem());
    }

    /**
     * Uses the registry API directly with random UUIDs instead of logged-in players. It shows that
     * kick and rank-change permissions never reach members of a higher rank (lower index), and
     * that removing a rank moves its members down.
     */
    @Test
    void aLowerRankCannotKickOrDemoteAHigherOne() {
        java.util.UUID lead = java.util.UUID.randomUUID(), guard = java.util.UUID.randomUUID(), elder = java.util.UUID.randomUUID();
        reg().create("Rank Hall", "RNKH", lead, "Lead");
        Faction f = reg().factions.get("rank hall");
        reg().addRank(f, "Guard", FactionRank.KICK | FactionRank.PROMOTE_DEMOTE);   // index 1, below "Member" (0)
        f.joinPolicy = Faction.JoinPolicy.OPEN;
        // New members join at the lowest rank, which is Guard at index 1 here, so the guard holds
        // KICK and PROMOTE_DEMOTE.
        reg().joinOpen(f, guard, "Guard");                                           // lowest rank: 1
        reg().joinOpen(f, elder, "Elder");
        assertTrue(reg().setMemberRank(f, lead, elder, 0));                          // top rank
        assertFalse(reg().kick(f, guard, elder), "a Guard cannot kick a higher rank");
        assertFalse(reg().setMemberRank(f, guard, elder, 1), "nor demote it");
        assertEquals(0, f.rankIndexOf(elder));
        reg().addRank(f, "Recruit", 0);                                              // index 2
        // After Recruit is added at index 2, removing Guard (index 1) moves the guard into
        // Recruit, the next rank down.
        assertTrue(reg().removeRank(f, 1));
        assertEquals("Recruit", f.ranks.get(f.rankIndexOf(guard)).name, "a removed rank's members drop to the rank below");
        // When the leader leaves, the faction is disbanded, so it does not remain in the registry
        // that the other tests share.
        reg().leave(lead, f.key());                                                  // disbands
    }
}
