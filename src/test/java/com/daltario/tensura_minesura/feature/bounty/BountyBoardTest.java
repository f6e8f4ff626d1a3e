/*
 * Drives the bounty feature the way a player would: through the book's board screen, the deposit
 * chest and its confirm button, and the /bounty commands. All state is then read back from the
 * server's BountyData. One bounty's life covers the target checks, coin cost, items moved into the
 * chest, announcement, cooldown and expiry time, and then the collection by a killer other than
 * the placer. Unclaimed expiry refunds the items to the placer's rewards, logging out drops an
 * unconfirmed deposit, and a reward arriving while the reward chest is open is merged in once.
 * Players take turns through "as" and "login" commands, and each step needs the previous one's
 * open screen or menu.
 */
package com.daltario.tensura_minesura.feature.bounty;

import static com.daltario.tensura_minesura.feature.FeatureUi.capture;
import static com.daltario.tensura_minesura.feature.FeatureUi.click;
import static com.daltario.tensura_minesura.feature.FeatureUi.coins;
import static com.daltario.tensura_minesura.feature.FeatureUi.player;
import static com.daltario.tensura_minesura.feature.FeatureUi.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty.BountyData;
import com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty.BountyEntry;
import com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty.RewardChestMenu;
import com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty.client.BountyScreen;
import com.daltario.tensura_minesura.feature.trading.CoinPurse;

import io.github.manasmods.tensura.registry.item.TensuraMaterialItems;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class BountyBoardTest {

    private static BountyData data() {
        // The bounty store kept by the main server, which holds bounties, pending rewards and
        // placement cooldowns.
        return BountyData.get(Game.MAIN.server);
    }

    /** Shift-clicks the first inventory stack of that item into the open chest. */
    private static void deposit(net.minecraft.world.item.Item item) {
        // In the open chest menu, indices 0 to 26 are the chest's own slots and the player's
        // inventory starts at 27. The search only covers inventory slots, and only the first
        // matching stack is moved.
        AbstractContainerMenu menu = Game.MAIN.player.containerMenu;
        for (int i = 27; i < menu.slots.size(); i++)
            if (menu.getSlot(i).getItem().is(item)) {
                menu.clicked(i, 0, ClickType.QUICK_MOVE, Game.MAIN.player);
                return;
            }
        throw new AssertionError("no " + item + " to deposit");
    }

    /** Presses the "✔ Confirm Bounty" button the mod draws above the open chest screen. */
    private static String confirm() {
        // The screen dump must contain the button before the click, so a layout change fails here
        // instead of clicking nothing.
        String drawn = Game.run("screen");
        assertTrue(drawn.contains("§a✔ Confirm Bounty"), drawn);
        Screen s = Minecraft.getInstance().screen;
        // Clicks at the horizontal centre. The y is 23 above the top of a 168-high panel centred
        // on screen, never above 2, plus 9 into the button: on a 240-high screen, (240 − 168) / 2
        // − 23 = 13, so the click lands at 22.
        return capture(() -> Minecraft.getInstance().mouseClicked(s.width / 2.0, Math.max(2, (s.height - 168) / 2 - 18 - 5) + 9, 0));
    }

    private static String board() {
        // Gives a bounty book, uses it, and returns the dump of the screen it opens.
        return Game.run("give bounty_book", "use", "screen");
    }

    @Test
    void theBookOpensTheBoardWhereABountyIsPlaced() {
        Game.run("login BoTarget", "login BoPlacer");
        ServerPlayer placer = Game.MAIN.player;
        coins(3000);
        String out = board();
        assertTrue(out.contains("[screen] BountyScreen opened"), out);
        // A fresh player has no reputation and no pending rewards, so the reward button shows 0
        // and is inactive.
        assertTrue(out.contains("★ 0 rep") && out.contains("\"§6⛁ 0\" (inactive)"), out);

        type("Player name", "BoPlacer");
        // Placing a bounty on yourself is refused before any chest opens. The board is reopened
        // before each new try.
        out = click("Add Bounty");
        assertTrue(out.contains("§cYou cannot place a bounty on yourself."), out);
        board();
        type("Player name", "BoNobody");
        out = click("Add Bounty");
        assertTrue(out.contains("§cBoNobody is not online right now."), out);

        board();
        type("Player name", "BoTarget");
        type("Extra silver", "15");                       // rounded down to 10
        out = click("Add Bounty");
        assertTrue(out.contains("[screen] ContainerScreen opened"), out);
        // Cost is 10 silver base plus the 10 extra silver, for 20, with a 3-hour duration and
        // cooldown.
        assertTrue(out.contains("Cost: §620§7S§7 · Duration/cooldown: §f3h"), out);
        placer.getInventory().setItem(5, new ItemStack(Items.DIAMOND, 3));
        deposit(Items.DIAMOND);
        out = confirm();
        assertTrue(out.contains("[to BoTarget] §6[Bounty] §fBoPlacer §7placed a bounty on §cBoTarget §7— §a3x [item.minecraft.diamond] §7+ §620§7S"), out);
        // The 20 silver cost equals 2,000 bronze, so 3,000 in coins leaves 1,000.
        assertEquals(1000, CoinPurse.physicalValue(placer));
        BountyEntry entry = data().getAllBounties().stream().filter(b -> b.placerId().equals(placer.getUUID())).findFirst().orElseThrow();
        assertEquals(2000, entry.coinValue());
        // Three hours at 72,000 ticks per hour, counted from the current game time.
        assertEquals(3 * 72_000L, entry.expiresAtGameTime() - placer.level().getGameTime());
        out = board();
        assertTrue(out.contains("BoTarget"), "the board lists it: " + out);
        type("Player name", "BoTarget");
        out = click("Add Bounty");
        // The cooldown now stops the same placer from adding a second bounty.
        assertTrue(out.contains("before placing another bounty"), out);

        Game.run("login BoOther");
        coins(1000);
        board();
        type("Player name", "BoTarget");
        click("Add Bounty");
        Game.MAIN.player.getInventory().setItem(5, new ItemStack(Items.EMERALD, 2));
        deposit(Items.EMERALD);
        // Closing the deposit chest without confirming cancels the placement and hands the
        // emeralds back.
        out = capture(() -> Minecraft.getInstance().screen.onClose());
        assertTrue(out.contains("Bounty placement cancelled. Items returned."), out);
        assertEquals(2, Game.MAIN.player.getInventory().countItem(Items.EMERALD));
        // Removes the placed bounty so it cannot match in later tests.
        data().removeBounty(entry.bountyId());
    }

    @Test
    void killingTheTargetCollectsAndUnclaimedBountiesAreRefunded() {
        Game.run("login BoVictim", "login BoKiller", "login BoPayer");
        ServerPlayer payer = Game.MAIN.player, victim = player("BoVictim"), killer = player("BoKiller");
        coins(1000);
        Game.run("/bounty place BoVictim");
        payer.getInventory().setItem(5, new ItemStack(Items.DIAMOND, 4));
        deposit(Items.DIAMOND);
        // The command route does the same thing as the screen route: place opens the deposit chest
        // and confirm submits it.
        Game.run("/bounty confirm");

        String out = Game.run("hurt 100 " + victim.getId());          // the placer's own kill claims nothing
        assertTrue(!out.contains("collected the bounty"), out);
        // The bounty is still open after the placer's own kill.
        assertEquals(1, data().getAllBounties().stream().filter(b -> b.placerId().equals(payer.getUUID())).count());
        // Respawning gives the victim a new entity, whose id the killer's hurt command needs.
        ServerPlayer respawned = Game.MAIN.server.getPlayerList().respawn(victim, false);

        out = Game.run("as BoKiller", "hurt 100 " + respawned.getId());
        assertTrue(out.contains("[to BoKiller] §6☠ §eBounty claimed! §7Collect §a2 §7reward item(s)"), out);
        assertTrue(out.contains("[to BoPayer] ☠ BoKiller has collected the bounty on BoVictim! [★ 1 rep]"), out);
        // The collection also adds one point of reputation to the killer's persistent data.
        assertEquals(1, killer.getPersistentData().getInt("bountyRep"));
        List<ItemStack> rewards = data().getRewards(killer.getUUID());
        // Pending rewards list the deposited items first and then the coins.
        assertEquals(4, rewards.get(0).getCount());
        assertTrue(rewards.get(1).is(TensuraMaterialItems.SILVER_COIN.get()) && rewards.get(1).getCount() == 5,
                "half of the 10 silver stake, in coins");

        out = board();
        assertTrue(out.contains("★ 1 rep") && out.contains("\"§6⛁ 2\""), out);
        out = click("⛁");
        assertTrue(out.contains("[screen] ContainerScreen opened"), out);
        assertInstanceOf(RewardChestMenu.class, killer.containerMenu);
        // Shift-clicks chest slot 0 to move the diamonds into the killer's inventory.
        killer.containerMenu.clicked(0, 0, ClickType.QUICK_MOVE, killer);      // take the diamonds
        capture(() -> Minecraft.getInstance().screen.onClose());
        assertEquals(4, killer.getInventory().countItem(Items.DIAMOND));
        // Only what was taken leaves the pending list.
        assertEquals(1, data().getRewards(killer.getUUID()).size(), "the coins stay pending");

        // A bounty left unclaimed past its time goes back to the placer, with half the stake.
        Game.run("as BoPayer");
        // Clears the placer's cooldown so another bounty can be placed right away.
        data().setNextPlacementTime(payer.getUUID(), 0);
        coins(1000);
        Game.run("/bounty place BoKiller");
        payer.getInventory().setItem(6, new ItemStack(Items.EMERALD, 3));
        deposit(Items.EMERALD);
        Game.run("/bounty confirm");
        BountyEntry live = data().getAllBounties().stream().filter(b -> b.targetId().equals(killer.getUUID())).findFirst().orElseThrow();
        data().removeBounty(live.bountyId());
        long now = payer.level().getGameTime();
        // The bounty is put back with an expiry time equal to the current game time, so it counts
        // as run out at once.
        data().addBounty(new BountyEntry(live.bountyId(), live.placerId(), live.placerName(), live.targetId(), live.targetName(),
                live.items(), live.coinValue(), now));                      // as if its hours had run out
        // A hundred ticks give the expiry sweep time to find it, message the placer and refund the
        // items.
        out = Game.run("tick 100");
        assertTrue(out.contains("[to BoPayer] §7Your bounty on §cBoKiller §7expired unclaimed."), out);
        assertTrue(data().getAllBounties().stream().noneMatch(b -> b.bountyId().equals(live.bountyId())));
        assertTrue(data().getRewards(payer.getUUID()).stream().anyMatch(s -> s.is(Items.EMERALD) && s.getCount() == 3));

        // Logging out with an unconfirmed deposit drops the items.
        coins(1000);
        data().setNextPlacementTime(payer.getUUID(), 0);
        Game.run("/bounty place BoVictim");
        payer.getInventory().setItem(7, new ItemStack(Items.COAL, 9));
        deposit(Items.COAL);
        // Logging out while the deposit chest holds items drops them on the ground near the
        // player, instead of keeping them in the chest or the inventory.
        Game.run("logout");
        assertTrue(payer.level().getEntitiesOfClass(ItemEntity.class, new AABB(payer.blockPosition()).inflate(2))
                .stream().anyMatch(e -> e.getItem().is(Items.COAL) && e.getItem().getCount() == 9));
    }

    @Test
    void aRewardClaimedWhileTheChestIsOpenJoinsTheChestOnce() {
        Game.run("login BoPrey", "login BoHunter", "login BoSponsor");
        ServerPlayer sponsor = Game.MAIN.player, prey = player("BoPrey"), hunter = player("BoHunter");
        coins(1000);
        Game.run("/bounty place BoPrey");
        sponsor.getInventory().setItem(5, new ItemStack(Items.DIAMOND, 4));
        deposit(Items.DIAMOND);
        Game.run("/bounty confirm");
        // The hunter's kill claims the first bounty, and the respawned prey becomes the target of
        // a second one.
        Game.run("as BoHunter", "hurt 100 " + prey.getId());
        ServerPlayer back = Game.MAIN.server.getPlayerList().respawn(prey, false);

        Game.run("as BoSponsor");
        data().setNextPlacementTime(sponsor.getUUID(), 0);
        coins(1000);
        Game.run("/bounty place BoPrey");
        sponsor.getInventory().setItem(6, new ItemStack(Items.EMERALD, 3));
        deposit(Items.EMERALD);
        Game.run("/bounty confirm");

        Game.run("as BoHunter");
        board();
        // Opens the reward chest. The kill on the next line then brings the board back, and the
        // chest is opened again.
        click("\u26c1");                                        // the reward chest: 4 diamonds, 5 silver
        Game.run("hurt 100 " + back.getId());                   // a second bounty comes in meanwhile; the board shows again
        String out = click("\u26c1");
        assertInstanceOf(RewardChestMenu.class, hunter.containerMenu, out);
        AbstractContainerMenu chest = hunter.containerMenu;
        int diamonds = -1;
        // Scans only the 27 chest slots and keeps the last slot that holds diamonds.
        for (int i = 0; i < 27; i++) if (chest.getSlot(i).getItem().is(Items.DIAMOND)) diamonds = i;
        assertTrue(diamonds >= 0, "the first chest's diamonds are in the new one");
        chest.clicked(diamonds, 0, ClickType.QUICK_MOVE, hunter);
        capture(() -> Minecraft.getInstance().screen.onClose());
        // Exactly 4 diamonds reach the hunter, so the first reward was merged into the new chest
        // without being doubled.
        assertEquals(4, hunter.getInventory().countItem(Items.DIAMOND));
        List<ItemStack> pending = data().getRewards(hunter.getUUID());
        // Taking the diamonds removes them from the pending rewards, while the emeralds that were
        // not taken stay pending.
        assertTrue(pending.stream().noneMatch(s -> s.is(Items.DIAMOND)), "taken, so no longer pending: " + pending);
        assertTrue(pending.stream().anyMatch(s -> s.is(Items.EMERALD) && s.getCount() == 3), "the new reward stays: " + pending);
    }
}
