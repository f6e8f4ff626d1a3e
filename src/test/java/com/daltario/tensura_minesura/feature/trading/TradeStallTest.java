/*
 * Exercises the trade stall feature through commands, client screens, menu clicks and raw action
 * packets. `stall` turns the current player into a merchant and places a stall. `list`
 * shift-clicks the held stack into the stall grid, whose menu puts nine stall slots before 27
 * main-inventory slots and the hotbar. `act` sends a `TradeActionPayload` from the client and
 * returns the captured output, bypassing the buttons. The tests cover licensing, pricing, buying
 * with presence and open checks, admin sealing, theft with notoriety, display cases and stock
 * larger than one stack. The stall's block entity is read directly after each step to confirm what
 * the server stored.
 */
package com.daltario.tensura_minesura.feature.trading;

import static com.daltario.tensura_minesura.feature.FeatureUi.capture;
import static com.daltario.tensura_minesura.feature.FeatureUi.click;
import static com.daltario.tensura_minesura.feature.FeatureUi.coins;
import static com.daltario.tensura_minesura.feature.FeatureUi.player;
import static com.daltario.tensura_minesura.feature.FeatureUi.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.ModContent;
import com.daltario.tensura_minesura.feature.trading.client.DisplayCaseRenderer;
import com.daltario.tensura_minesura.feature.trading.client.MerchantHistoryScreen;
import com.daltario.tensura_minesura.feature.trading.client.TradeStallScreen;
import com.daltario.tensura_minesura.feature.trading.menu.TradeStallMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class TradeStallTest {

    private static TradeStallBlockEntity stallAt(BlockPos pos) {
        // Casts without checking, so a position holding a different block entity throws
        // `ClassCastException`, and an empty position yields null.
        return (TradeStallBlockEntity) Game.MAIN.player.level().getBlockEntity(pos);
    }

    /** The current player becomes a merchant and places a stall on the floor (at x 65 z), standing two blocks south of it. */
    private static BlockPos stall(int x, int z) {
        // The player stands half a block inside the column two blocks south, so the placement
        // targets the floor block at y 64 and the stall ends up at y 65.
        Game.MAIN.player.moveTo(x + 0.5, 65, z + 2.5, 0, 0);
        Game.run("give merchant_license", "use", "give trade_stall", "use " + x + " 64 " + z);
        return new BlockPos(x, 65, z);
    }

    /** The owner opens the stall menu holding the items and shift-clicks them into the grid. */
    private static TradeStallMenu list(BlockPos pos, ItemStack items) {
        Game.MAIN.player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, items);
        Game.run("use " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
        TradeStallMenu menu = (TradeStallMenu) Game.MAIN.player.containerMenu;
        // Menu index 9 + 27 + selected is the held hotbar slot: nine stall slots and 27
        // main-inventory slots come first. Quick-moving it sends the held stack into the grid.
        menu.clicked(9 + 27 + Game.MAIN.player.getInventory().selected, 0, ClickType.QUICK_MOVE, Game.MAIN.player);
        return menu;
    }

    private static String act(BlockPos pos, int action, int index, long arg) {
        // Goes through the client's packet path like a real button, so the server applies all of
        // its checks to the action, index and argument.
        return capture(() -> PacketDistributor.sendToServer(new TradeActionPayload(pos.asLong(), action, index, arg)));
    }

    /**
     * Placing a stall needs a merchant license, and a second license use is refused without
     * consuming the item. Placing registers the shop by dimension and position, the owner and
     * other players get different screens, and breaking the block unregisters the shop.
     */
    @Test
    void licenseAndStallPlacement() {
        Game.run("login TrAnn");
        Game.MAIN.player.moveTo(-39.5, 65, -37.5, 0, 0);
        String out = Game.run("give trade_stall", "use -40 64 -40");
        assertTrue(out.contains("Only a registered Merchant may place a Trade Stall."), out);
        assertTrue(Game.MAIN.player.level().getBlockState(new BlockPos(-40, 65, -40)).isAir());

        out = Game.run("give merchant_license", "use", "give merchant_license", "use");
        assertTrue(out.contains("You are now a registered §6Merchant"), out);
        assertTrue(out.contains("You are already a registered Merchant."), out);
        assertTrue(Merchant.isMerchant(Game.MAIN.player));
        // Two licenses were given; only the successful use consumed one, so one remains in hand.
        assertEquals(1, Game.MAIN.player.getMainHandItem().getCount(), "one license used, the refused use keeps it");

        Game.run("give trade_stall", "use -40 64 -40");
        TradeStallBlockEntity be = stallAt(new BlockPos(-40, 65, -40));
        assertNotNull(be);
        assertTrue(be.isOwner(Game.MAIN.player.getUUID()));
        assertEquals("TrAnn's Stall", be.getShopName());
        assertTrue(ShopRegistry.get(Game.MAIN.server).shops.stream().anyMatch(e ->
                e.pos.equals(GlobalPos.of(Game.MAIN.player.level().dimension(), new BlockPos(-40, 65, -40)))));

        out = Game.run("give minecraft:stick", "use -40 65 -40");
        assertTrue(out.contains("[screen] TradeStallMenuScreen opened"), out);
        Game.run("login TrBob");
        Game.MAIN.player.moveTo(-39.5, 65, -38.5, 0, 0);
        out = Game.run("give minecraft:stick", "use -40 65 -40", "screen");
        assertTrue(out.contains("[screen] TradeStallScreen opened"), out);
        assertTrue(out.contains("(this shop is empty)"), out);

        Game.run("as TrAnn");
        Game.MAIN.player.gameMode.destroyBlock(new BlockPos(-40, 65, -40));
        assertFalse(ShopRegistry.get(Game.MAIN.server).shops.stream().anyMatch(e -> e.pos.pos().equals(new BlockPos(-40, 65, -40))),
                "breaking the stall removes the shop");
    }

    /**
     * The owner's menu prices a listing with currency steppers, toggles the open flag, unlists an
     * emptied spot, pays out the till and pages through the sales history.
     */
    @Test
    void merchantMenuListsPricesTogglesAndTakesTheTill() {
        Game.run("login TrCal");
        BlockPos pos = stall(-50, -40);
        TradeStallBlockEntity be = stallAt(pos);
        TradeStallMenu menu = list(pos, new ItemStack(Items.DIAMOND, 5));
        assertEquals(1, be.getListings().size());
        assertEquals(5, be.getListings().get(0).stock);
        assertEquals(1, be.getListings().get(0).price, "a fresh listing costs at least 1");

        click("SET PRICE");
        // Index 1 picks the second "+" button (silver) and index 0 picks the first "−" (bronze),
        // so the price goes 1 + 100 + 100 − 1 = 200.
        click("§a+", 1);                                 // + one Silver
        click("§a+", 1);
        click("§c−", 0);                                 // − one Bronze
        assertEquals(200, be.getListings().get(0).price);
        assertEquals(200, menu.priceOf(0));
        String out = click("Done") + Game.run("screen");
        assertTrue(out.contains("\"Open\""), "the synced flags show the stall open: " + out);
        click("Open");
        assertFalse(be.isOpen());

        // Slot 0 is the listed spot; taking its whole stack removes the listing at once.
        menu.clicked(0, 0, ClickType.QUICK_MOVE, Game.MAIN.player);   // take the stock back out
        assertTrue(be.getListings().isEmpty(), "an emptied spot unlists");
        int back = 9;
        while (!menu.getSlot(back).getItem().is(Items.DIAMOND)) back++;
        menu.clicked(back, 0, ClickType.QUICK_MOVE, Game.MAIN.player);
        assertEquals(1, be.getListings().size());

        be.setTill(250);
        be.addRecord(new SaleRecord("Diamond", 2, "TrDee", Game.MAIN.player.getUUID(), 250, 0, SaleRecord.Type.BOUGHT));
        be.addRecord(new SaleRecord("Diamond", 1, "TrEli", Game.MAIN.player.getUUID(), 0, 0, SaleRecord.Type.STOLEN));
        click("Take $");
        assertEquals(0, be.getTill());
        assertEquals(250, CoinPurse.physicalValue(Game.MAIN.player));

        out = click("History") + Game.run("screen");
        assertTrue(out.contains("[screen] MerchantHistoryScreen opened"), out);
        assertTrue(out.contains("text: STOLEN") && out.contains("1× Diamond → TrEli"), out);
        assertTrue(out.contains("text: SOLD") && out.contains("2× Diamond → TrDee for 2§7S 50§cB"), out);
        for (int i = 0; i < 8; i++) be.addRecord(new SaleRecord("Apple", 1, "TrX" + i, Game.MAIN.player.getUUID(), 1, 0, SaleRecord.Type.BOUGHT));
        // Reopening the stall is needed so the history screen receives the eight newly added
        // records.
        Game.run("use " + pos.getX() + " 65 " + pos.getZ());
        out = click("History") + Game.run("screen");
        // Ten records fill two pages. Page 2 holds TrDee's sale, so the newest records come first.
        assertTrue(out.contains("Page 1/2"), out);
        out = click(">") + Game.run("screen");
        assertTrue(out.contains("Page 2/2") && out.contains("2× Diamond → TrDee"), out);
    }

    /**
     * A sale made while the owner's menu is open must update that menu's grid. Taking the stock
     * back afterwards then returns only the 2 unsold diamonds, not the original 5.
     */
    @Test
    void aSaleReachesTheMerchantsOpenMenu() {
        Game.run("login TrOwl");
        ServerPlayer owner = Game.MAIN.player;
        BlockPos pos = stall(-200, -40);
        TradeStallMenu menu = list(pos, new ItemStack(Items.DIAMOND, 5));
        Game.run("login TrPip");
        Game.MAIN.player.moveTo(-199.5, 65, -38.5, 0, 0);
        coins(100);
        act(pos, TradeActionPayload.BUY, 0, 3);
        assertEquals(3, Game.MAIN.player.getInventory().countItem(Items.DIAMOND));
        menu.clicked(0, 0, ClickType.QUICK_MOVE, owner);                 // the merchant takes the rest back
        assertEquals(2, owner.getInventory().countItem(Items.DIAMOND), "only what is left, none of what was sold");
    }

    /**
     * Prices one diamond at 1 + 100 − 1 = 100 and buys through the buyer screen: 250 coins afford
     * 2 but not 3. Raw actions then cover the presence check, closed stalls and overselling. The
     * owner then lists, withdraws and removes stock from the seller view.
     */
    @Test
    void buyerBuysFromAnOpenStallWithAPresentMerchant() {
        Game.run("login TrDan");
        BlockPos pos = stall(-60, -40);
        TradeStallBlockEntity be = stallAt(pos);
        list(pos, new ItemStack(Items.DIAMOND, 5));
        click("SET PRICE");
        click("§a+", 1);
        click("§c−", 0);                                 // 100 each
        Minecraft.getInstance().screen.onClose();

        Game.run("login TrEve");
        ServerPlayer buyer = Game.MAIN.player;
        buyer.moveTo(-59.5, 65, -38.5, 0, 0);
        coins(250);
        String out = Game.run("give minecraft:stick", "use -60 65 -40", "screen");
        assertTrue(out.contains("CLIENT MONEY: 2§7S 50§cB"), out);
        assertTrue(out.contains("text: x5"), out);
        click("+");
        out = click("+") + Game.run("screen");
        // Stepping the quantity to 3 makes the button show 3 silver; 300 exceeds the 250 in the
        // purse, so it is inactive.
        assertTrue(out.contains("\"3§7S\" (inactive)"), "3 cost more than the purse: " + out);
        type("1", "2");                                  // typed instead of stepped
        out = click("2§7S");
        assertTrue(out.contains("Bought §f2× item.minecraft.diamond §afor §6200"), out);
        assertTrue(out.contains("[to TrDan] §6[TrDan's Stall] §fTrEve bought §f2× item.minecraft.diamond"), out);
        assertEquals(2, buyer.getInventory().countItem(Items.DIAMOND));
        // 250 − 200 = 50 remains with the buyer, and the till holds the 200 paid.
        assertEquals(50, CoinPurse.physicalValue(buyer));
        assertEquals(200, be.getTill());
        assertEquals(3, be.getListings().get(0).stock);
        assertEquals(1, Reputation.get(Game.MAIN.server).merchantRep(player("TrDan").getUUID()));
        assertEquals("TrEve", be.getHistory().get(0).actorName);

        coins(1000);
        // The merchant stands 30 blocks from the stall, out of range, so the same buy is refused.
        player("TrDan").moveTo(-30, 65, -40, 0, 0);       // 30 blocks off
        out = act(pos, 0, 0, 1);
        assertTrue(out.contains("The merchant must be present to trade."), out);
        player("TrDan").moveTo(-59.5, 65, -37.5, 0, 0);
        be.setOpen(false);
        out = act(pos, 0, 0, 1);
        assertTrue(out.contains("This stall is closed."), out);
        be.setOpen(true);
        // Asking for 9 sells only the 3 left in stock and removes the listing.
        out = act(pos, 0, 0, 9);
        assertTrue(out.contains("Bought §f3× item.minecraft.diamond"), "only the stock is sold: " + out);
        assertTrue(be.getListings().isEmpty(), "a sold-out listing goes");

        // The merchant's own stall view (the screen in seller mode) after an action of theirs.
        Game.run("as TrDan");
        // Toggling from the owner's side also opens the stall screen in seller mode, now showing
        // the stall as closed.
        out = act(pos, 4, 0, 0) + Game.run("screen");   // toggle: closed
        assertInstanceOf(TradeStallScreen.class, Minecraft.getInstance().screen);
        assertTrue(out.contains("Seller  (closed)"), out);
        out = act(pos, 0, 0, 1);
        assertTrue(out.contains("You can't buy from a stall you manage."), out);
        Game.run("give minecraft:emerald 7");
        type("1", "3");                                  // 3 gold each
        type("lim", "2");
        out = click("List held item");
        // The till holds 200 + 3 × 100 = 500 after the two sales, which is exactly what the
        // 5-silver withdrawal below takes.
        assertTrue(out.contains("Listed §f7× item.minecraft.emerald §aat §630000 §aeach."), out);
        assertEquals(2, be.getListings().get(0).perPlayerLimit);
        assertTrue(Game.MAIN.player.getMainHandItem().isEmpty());
        assertTrue(Game.run("screen").contains("text: Rep 2"), "two legit sales");
        out = click("Withdraw 5§7S");
        assertTrue(out.contains("Withdrew §6500 §acoins from the till."), out);
        out = act(pos, 11, 0, 0);
        // Reading history this way is gated on faction level 5, and this merchant has no faction,
        // so level 0 is reported.
        assertTrue(out.contains("Sales history requires a faction of level 5+ (yours: 0)."), out);
        out = click("Remove");
        assertTrue(out.contains("Removed listing; stock returned."), out);
        assertEquals(7, Game.MAIN.player.getInventory().countItem(Items.EMERALD));
    }

    /**
     * Only an administrator may use the Overseer's Seal on another player's stall. It opens an
     * admin view that can freeze the shop, drop all listed stock as item entities and revoke the
     * owner's license.
     */
    @Test
    void overseerSealFreezesClearsAndRevokes() {
        Game.run("login TrHal");
        BlockPos pos = stall(-80, -40);
        TradeStallBlockEntity be = stallAt(pos);
        list(pos, new ItemStack(Items.COAL, 3));
        Minecraft.getInstance().screen.onClose();
        String out = Game.run("give overseer_seal", "use -80 65 -40");
        assertTrue(out.contains("Only administrators may use the Overseer's Seal."), out);

        Game.run("as Dev");
        ServerPlayer dev = Game.MAIN.player;
        dev.moveTo(-79.5, 65, -38.5, 0, 0);
        out = Game.run("give overseer_seal", "use -80 65 -40", "screen");
        assertTrue(out.contains("[screen] TradeStallScreen opened"), out);
        assertTrue(out.contains("Admin") && out.contains("item.minecraft.coal"), out);
        out = click("Freeze");
        assertTrue(out.contains("§6[Admin] §fShop §cfrozen§f."), out);
        assertTrue(be.isFrozen());
        out = click("Clear");
        assertTrue(out.contains("All listings cleared"), out);
        assertTrue(be.getListings().isEmpty());
        // Cleared stock is dropped as item entities around the stall; all 3 coal are found within
        // one block of it.
        assertEquals(3, dev.level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1)).stream()
                .filter(e -> e.getItem().is(Items.COAL)).mapToInt(e -> e.getItem().getCount()).sum());
        out = click("Revoke license");
        assertTrue(out.contains("Revoked §eTrHal§f's Merchant license"), out);
        assertTrue(out.contains("[to TrHal] §c[Merchant Guild] Your Merchant license has been revoked."), out);
        assertFalse(Merchant.isMerchant(player("TrHal")));
        out = click("History") + Game.run("screen");
        assertInstanceOf(MerchantHistoryScreen.class, Minecraft.getInstance().screen, out);
        // Moves the shared admin player back and empties their hand so later tests using Dev start
        // from the usual state.
        dev.moveTo(0.5, 65, 0.5, 0, 0);
        dev.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    /**
     * The owner walks out of sight, so a steal succeeds and marks the loot as stolen. The thief's
     * notoriety rises and the tool goes on a 200-tick cooldown. A watched attempt is then retried
     * until caught, which applies glowing. A frozen stall turns thieves away.
     */
    @Test
    void thiefsToolStealsOrGetsCaught() {
        Game.run("login TrIda");
        BlockPos pos = stall(-90, -40);
        TradeStallBlockEntity be = stallAt(pos);
        list(pos, new ItemStack(Items.EMERALD, 30));
        Minecraft.getInstance().screen.onClose();
        String out = Game.run("give thiefs_tool", "use -90 65 -40");
        assertTrue(out.contains("You can't rob a stall you manage."), out);
        Game.MAIN.player.moveTo(-90.5, 65, 30, 0, 0);       // the merchant walks away

        Game.run("login TrJon");
        ServerPlayer thief = Game.MAIN.player;
        thief.moveTo(-89.5, 65, -38.5, 0, 0);
        out = Game.run("give thiefs_tool", "use -90 65 -40", "screen");
        assertTrue(out.contains("THEFT MODE"), out);
        click("+");
        out = click("Steal 2×");
        assertTrue(out.contains("You stole §f2× item.minecraft.emerald"), out);
        assertTrue(out.contains("[to TrIda] §c[TrIda's Stall] §fSomething was stolen from your stall!"), out);
        ItemStack loot = thief.getInventory().items.stream().filter(st -> st.is(Items.EMERALD)).findFirst().orElseThrow();
        assertTrue(StolenItems.isStolen(loot));
        assertEquals("TrIda", StolenItems.stolenFromName(loot));
        // The first theft took 2 items, and notoriety stands at 2.
        assertEquals(2, Reputation.get(Game.MAIN.server).notoriety(thief.getUUID()));
        assertEquals(28, be.getListings().get(0).stock);
        assertEquals(SaleRecord.Type.STOLEN, be.getHistory().get(0).type);
        out = act(pos, 9, 0, 1);
        assertTrue(out.contains("Your hands are still shaking"), out);
        Game.run("tick 200");
        assertFalse(thief.getCooldowns().isOnCooldown(ModContent.THIEFS_TOOL.get()), "the 200-tick cooldown runs out");

        player("TrIda").moveTo(-90.5, 65, -41.5, 0, 0);     // watched: a 25 % chance
        boolean caught = false;
        // Each try clears the cooldown and hands over a fresh tool. At the noted 25 % catch
        // chance, 60 misses in a row have a probability of about 0.75^60 ≈ 3 × 10⁻⁸.
        for (int i = 0; i < 60 && !caught; i++) {
            thief.getCooldowns().removeCooldown(ModContent.THIEFS_TOOL.get());
            thief.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(ModContent.THIEFS_TOOL.get()));
            caught = act(pos, 9, 0, 1).contains("You were caught trying to steal!");
        }
        assertTrue(caught);
        assertTrue(thief.hasEffect(MobEffects.GLOWING));
        long stolen = 28 - be.getListings().get(0).stock;
        // Successful steals inside the loop each took one emerald. If 3 were taken before the
        // catch, the expected notoriety is 2 + 2 × 3 + 1 = 9.
        assertEquals(2 + 2 * stolen + 1, Reputation.get(Game.MAIN.server).notoriety(thief.getUUID()));

        be.setFrozen(true);
        // Being caught left the tool on cooldown, so the use does nothing before the frozen check
        // is reached.
        assertTrue(Game.run("use -90 65 -40").contains("use: PASS"), "the tool is still on its cooldown");
        thief.getCooldowns().removeCooldown(ModContent.THIEFS_TOOL.get());
        out = Game.run("use -90 65 -40");
        assertTrue(out.contains("This stall is sealed shut."), out);
    }

    /**
     * A display case must sit within 8 blocks of one of the owner's stalls. At z −30 it is 10
     * blocks from the stall at z −40 and refused; at z −35 it is 5 blocks away and accepted. Once
     * linked, it shows the chosen listing and clears when that listing sells out.
     */
    @Test
    void displayCaseShowsAListingUntilItSellsOut() {
        Game.run("login TrKit");
        BlockPos pos = stall(-100, -40);
        TradeStallBlockEntity be = stallAt(pos);
        list(pos, new ItemStack(Items.BOOK, 1));
        Minecraft.getInstance().screen.onClose();
        String out = Game.run("give display_case", "use -100 64 -30", "give minecraft:stick", "use -100 65 -30");
        assertTrue(out.contains("No stall of yours within 8 blocks."), out);
        Game.run("give display_case", "use -100 64 -35");
        BlockPos casePos = new BlockPos(-100, 65, -35);
        DisplayCaseBlockEntity display = (DisplayCaseBlockEntity) Game.MAIN.player.level().getBlockEntity(casePos);
        out = Game.run("give minecraft:stick", "use -100 65 -35", "screen");
        assertTrue(out.contains("Pick the item to advertise"), out);
        out = click("Show");
        assertTrue(out.contains("Now showing §fitem.minecraft.book §aon the display case."), out);
        assertTrue(display.getDisplay().is(Items.BOOK));
        assertEquals(pos, display.getLinkedStall());

        EntityRenderersEvent.RegisterRenderers renderers = Game.MAIN.modBus.post(new EntityRenderersEvent.RegisterRenderers());
        // Posting the registration event on the mod bus proves the display case block entity gets
        // its renderer. The renderer is built with a context of nulls, so creating it must not
        // touch the context.
        assertInstanceOf(DisplayCaseRenderer.class, renderers.getBlockEntityRenderers().get(ModContent.DISPLAY_CASE_BE.get())
                .create(new net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider.Context(null)));

        Game.run("login TrLee");
        Game.MAIN.player.moveTo(-99.5, 65, -38.5, 0, 0);
        out = Game.run("give minecraft:stick", "use -100 65 -35");
        assertTrue(out.contains("This display case isn't yours."), out);
        coins(5);
        // The book still has the fresh default price of 1, so 5 coins buy the only copy, which
        // sells the listing out.
        act(pos, 0, 0, 1);
        assertTrue(be.getListings().isEmpty());
        assertTrue(display.getDisplay().isEmpty(), "sold out: the case is cleared");
    }

    /**
     * Two full stacks of 64 go into the same grid spot, so one listing holds 128. Closing and
     * reopening the menu, where the slot can only show 64, must not cut the stored stock.
     */
    @Test
    void stockBeyondAStackSurvivesReopeningTheMenu() {
        Game.run("login TrMo");
        BlockPos pos = stall(-110, -40);
        TradeStallBlockEntity be = stallAt(pos);
        TradeStallMenu menu = list(pos, new ItemStack(Items.DIAMOND, 64));
        Game.MAIN.player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND, 64));
        menu.clicked(9 + 27 + Game.MAIN.player.getInventory().selected, 0, ClickType.QUICK_MOVE, Game.MAIN.player);
        assertEquals(128, be.getListings().get(0).stock, "two stacks in one spot");
        Game.run("close", "use " + pos.getX() + " 65 " + pos.getZ(), "close");   // reopened: the spot shows 64
        assertEquals(128, be.getListings().get(0).stock, "reopening keeps the stock");
    }
}
