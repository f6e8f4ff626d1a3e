/*
 * Tests the /shops, /tradeconfirm and /reputation commands around a Trade Stall at x 7000, with
 * players, stalls and buys driven through Game commands and TradeActionPayload packets. A merchant
 * gets a license, places a stall and lists 5 diamonds at 150 each, and a buyer standing nearby
 * pays in silver coins. While confirmation is on, a buy only leaves a pending sale until the owner
 * accepts or declines it. Stock, till, change, items and reputation move only on accept, and a
 * changed listing or a buyer who has gone offline cancels the sale. The registry is restored or
 * the stall removed in finally blocks, so a failing test leaves no stale shops behind.
 */
package com.daltario.tensura_minesura.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.feature.FeatureUi;
import com.daltario.tensura_minesura.feature.trading.CoinPurse;
import com.daltario.tensura_minesura.feature.trading.Listing;
import com.daltario.tensura_minesura.feature.trading.Reputation;
import com.daltario.tensura_minesura.feature.trading.ShopRegistry;
import com.daltario.tensura_minesura.feature.trading.TradeActionPayload;
import com.daltario.tensura_minesura.feature.trading.TradeStallBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** /shops, /reputation and /tradeconfirm around a Trade Stall placed by a merchant. */
class TradeCommandsTest {

    /**
     * Read once from Game.MAIN's overworld when the class loads.
     */
    private static final ServerLevel LEVEL = Game.MAIN.server.overworld();
    /**
     * The expected diamond name is built from the item's hover name, so the chat text checks match
     * whatever language is active.
     */
    private static final String DIAMOND = new ItemStack(Items.DIAMOND).getHoverName().getString();

    /** A merchant's stall at x 7000 z z with 5 diamonds at 150 each; the merchant stands beside it. */
    private static TradeStallBlockEntity stall(String merchant, int z) {
        // The stall is placed by using the block at y 64, so its block entity is read one block
        // up, at y 65.
        Game.run("login " + merchant, "give merchant_license", "use", "give trade_stall", "use 7000 64 " + z);
        ServerPlayer owner = Game.MAIN.player;
        owner.teleportTo(LEVEL, 7002.5, 65.0, z + 0.5, 0.0F, 0.0F);
        TradeStallBlockEntity be = (TradeStallBlockEntity) LEVEL.getBlockEntity(new BlockPos(7000, 65, z));
        be.getListings().add(new Listing(new ItemStack(Items.DIAMOND), 150, 5, 0)); // as the owner's menu would list it
        return be;
    }

    /**
     * Logs in a buyer two blocks south of the stall with the given number of silver coins.
     */
    private static ServerPlayer buyer(String name, int z, int silver) {
        Game.run("login " + name, "give tensura:silver_coin " + silver);
        ServerPlayer b = Game.MAIN.player;
        b.teleportTo(LEVEL, 7000.5, 65.0, z + 2.5, 0.0F, 0.0F);
        return b;
    }

    private static void buy(TradeStallBlockEntity be, int qty) {
        // Sends a BUY for listing 0 with the given quantity from the acting player, and then a
        // tick lets the server handle it.
        PacketDistributor.sendToServer(new TradeActionPayload(be.getBlockPos().asLong(), TradeActionPayload.BUY, 0, qty));
        Game.run("tick");
    }

    @Test
    void shopsListsRegisteredStallsWithATeleportLink() {
        // The registered shops are copied and cleared so the count is exact, and the finally block
        // puts them back.
        ShopRegistry reg = ShopRegistry.get(Game.MAIN.server);
        List<ShopRegistry.Entry> others = new ArrayList<>(reg.shops);
        reg.shops.clear();
        try {
            String out = Game.run("as Dev", "/shops");
            assertTrue(out.contains("[cmd] §6[Shops] §7No shops registered."), out);
            stall("p1Shopkeep", 7000);
            // The first /shops is run by the non-op merchant and fails; the second, as Dev, lists
            // the new stall.
            out = Game.run("/shops", "as Dev", "/shops");
            assertTrue(out.contains("Unknown or incomplete command"), "op only: " + out);
            assertTrue(out.contains("[cmd] §6[Shops] §71 registered:"), out);
            assertTrue(out.contains("[cmd] §fp1Shopkeep's Stall §7by §ep1Shopkeep §8(7000,65,7000) §b[TP]"), out);
        } finally {
            reg.shops.clear();
            reg.shops.addAll(others);
        }
    }

    @Test
    void tradeConfirmCompletesOrDeclinesThePendingSale() {
        TradeStallBlockEntity be = stall("p1Seller", 7100);
        // The owner opens the stall, clicks Confirm OFF to turn confirmation on, and reopens it so
        // the screen shows the new label.
        String out = Game.run("use 7000 65 7100") + FeatureUi.click("Confirm OFF") + Game.run("close", "use 7000 65 7100", "screen", "close");
        assertTrue(out.contains("Button \"Confirm ON\""), "the owner's menu turns confirmation on: " + out);
        try {
            confirmAndDecline(be);
        } finally {
            // Removes the stall from the registry even if an assertion fails.
            ShopRegistry.get(Game.MAIN.server).remove(GlobalPos.of(LEVEL.dimension(), be.getBlockPos()));
        }
    }

    private static void confirmAndDecline(TradeStallBlockEntity be) {
        // Five silver coins give the buyer 500, since paying 300 leaves the asserted 200 in
        // change.
        ServerPlayer buyer = buyer("p1Customer", 7100, 5);
        ServerPlayer seller = Game.MAIN.server.getPlayerList().getPlayerByName("p1Seller");

        buy(be, 2);
        assertTrue(seller.received.contains("§6[p1Seller's Stall] §fp1Customer wants §f2× " + DIAMOND + " §7for §6300 §a[Accept] §c[Decline]"),
                seller.received.toString());
        assertEquals(5, be.getListings().get(0).stock, "nothing moves before the owner answers");

        // The second accept finds no pending sale, so each request is answered at most once.
        String out = Game.run("as p1Seller", "/tradeconfirm accept", "/tradeconfirm accept");
        assertTrue(out.contains("[to p1Seller actionbar] §aSale confirmed."), out);
        assertTrue(out.contains("[to p1Customer actionbar] §aBought §f2× " + DIAMOND + " §afor §6300§a."), out);
        assertTrue(out.contains("[cmd error] §7No pending sale to confirm."), out);
        assertEquals(3, be.getListings().get(0).stock);
        assertEquals(300, be.getTill());
        assertEquals(200, CoinPurse.physicalValue(buyer), "change given back");
        assertEquals(2, buyer.getInventory().countItem(Items.DIAMOND));
        assertEquals(1, Reputation.get(Game.MAIN.server).merchantRep(seller.getUUID()));

        // Switches the acting player back to the customer so the buy payload comes from them.
        Game.run("as p1Customer");
        buy(be, 1);
        out = Game.run("as p1Seller", "/tradeconfirm decline");
        assertTrue(out.contains("[to p1Seller actionbar] §7Sale declined."), out);
        assertTrue(out.contains("[to p1Customer] §7The merchant declined your purchase."), out);
        assertEquals(3, be.getListings().get(0).stock);

        Game.run("as p1Customer");
        buy(be, 1);
        // Swapping listing 0 for emeralds makes the pending diamond request no longer match, so
        // accepting fails for both sides and no emeralds move; the diamond listing is put back
        // after.
        Listing diamonds = be.getListings().set(0, new Listing(new ItemStack(Items.EMERALD), 150, 3, 0)); // the owner swaps the item
        out = Game.run("as p1Seller", "/tradeconfirm accept");
        assertTrue(out.contains("[to p1Customer actionbar] §7The sale could no longer be completed."), out);
        assertTrue(out.contains("[to p1Seller actionbar] §7The sale could no longer be completed."), "no success shown: " + out);
        assertEquals(0, buyer.getInventory().countItem(Items.EMERALD), "the request was for another item");
        be.getListings().set(0, diamonds);

        Game.run("as p1Customer");
        buy(be, 1);
        // The buyer logs out before the owner accepts, so the sale is refused and stock stays at
        // 3.
        out = Game.run("as p1Customer", "logout", "as p1Seller", "/tradeconfirm accept");
        assertTrue(out.contains("[to p1Seller actionbar] §7The buyer is no longer online."), out);
        assertEquals(3, be.getListings().get(0).stock);

        // The seller reads their own reputation, p1Nosy is refused for someone else's, and Dev, an
        // op, reads the seller's Merchant 1 and Notoriety 0.
        out = Game.run("/reputation", "login p1Nosy", "/reputation p1Seller", "as Dev", "/reputation p1Seller");
        assertTrue(out.contains("[cmd] §6[Reputation] §ep1Seller§7 — Merchant: §b1 §7| Notoriety: §c0"), out);
        assertTrue(out.contains("Unknown or incomplete command at position 10: reputation<--[HERE]"), "another's is op only: " + out);
    }
}
