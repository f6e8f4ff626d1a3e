/*
 * Runs a player trade stall on the server: it opens the right view for each player and applies
 * each incoming action payload after checking range, ownership, operator permission and held
 * items. A view is picked by modeFor: an operator holding the seal gets the admin view, the owner
 * the seller view, and anyone else the client view. Actions edit the block entity's listings, till
 * and history. Paths that empty or remove a listing call refreshDisplayCases, and sales, thefts
 * and admin clears call refreshOpenMenus. Purchases on a confirm-mode stall are parked in
 * TradeConfirm and finished later through completeSale, which re-checks stock and coins.
 */
package com.daltario.tensura_minesura.feature.trading;

import com.daltario.tensura_minesura.feature.trading.menu.TradeStallMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/** Applies shop-UI actions server-side with full authority checks. */
public final class TradeStallHandler {

    /**
     * Compared against the squared distance from the actor to the stall block's centre: 64 is 8
     * squared, so actions sent from more than 8 blocks away are dropped without a message.
     */
    private static final double RANGE_SQR = 64.0;   // 8 blocks
    /**
     * Squared radius used both for the owner being present to sell and for the owner watching
     * during a theft: 256 is 16 squared.
     */
    private static final double ATTEND_SQR = 256.0; // 16 blocks
    /** Owner's faction level required for the merchant to read the sales history (admins are exempt). */
    private static final int HISTORY_MIN_FACTION_LEVEL = 5;
    /**
     * Cooldown in ticks put on the thief's tool item per attempt; 200 ticks is ten seconds at the
     * standard 20 ticks per second.
     */
    private static final int STEAL_COOLDOWN = 200;

    private TradeStallHandler() {}

    /** Opens the shop UI: the owner gets the stall menu, everyone else a synced view. */
    public static void open(ServerPlayer sp, BlockPos pos) {
        // A position without a stall is ignored silently; this path has no range check, unlike
        // handle.
        if (!(sp.level().getBlockEntity(pos) instanceof TradeStallBlockEntity be)) return;
        int mode = modeFor(sp, be);
        // Only the owner gets a real menu; the extra-data writer sends the position so the client
        // builds its menu for the same stall.
        if (mode == TradeStallSyncPayload.MODE_SELLER) {
            // The owner manages the stall through the menu.
            sp.openMenu(new SimpleMenuProvider(
                    (id, inv, p) -> new TradeStallMenu(id, inv, be, pos),
                    Component.literal(be.getShopName())), buf -> buf.writeBlockPos(pos));
        } else {
            // Non-owners get a one-way snapshot; casePos 0 means no display case is involved.
            sendSync(sp, be, pos, mode, 0L);
        }
    }

    /** Sends this stall's sales history to the client. */
    public static void sendMerchantHistory(ServerPlayer sp, TradeStallBlockEntity be) {
        // Converts each stored record into a client view; the type travels as its ordinal, so the
        // client reads it by the enum's declaration order.
        List<RecordView> records = new ArrayList<>();
        for (SaleRecord r : be.getHistory()) {
            records.add(new RecordView(r.itemName, r.count, r.actorName, r.price, r.type.ordinal()));
        }
        // Does no permission check of its own; within handle it is reached only by an admin or by
        // an owner whose faction level is high enough.
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(sp, new MerchantHistoryPayload(records));
    }

    /** Ops only: sends the admin inspection view. */
    public static void openAdmin(ServerPlayer sp, BlockPos pos) {
        // Operator level 2 is enough here; unlike modeFor, the seal does not have to be held.
        if (!sp.hasPermissions(2)) return;
        if (!(sp.level().getBlockEntity(pos) instanceof TradeStallBlockEntity be)) return;
        sendSync(sp, be, pos, TradeStallSyncPayload.MODE_ADMIN, 0L);
    }

    /** Sends the thief view; the Thief's Tool is checked when acting. */
    public static void openThief(ServerPlayer sp, BlockPos pos) {
        // The thief's tool is not required to see this view; handle checks it only when STEAL
        // arrives.
        if (!(sp.level().getBlockEntity(pos) instanceof TradeStallBlockEntity be)) return;
        sendSync(sp, be, pos, TradeStallSyncPayload.MODE_THIEF, 0L);
    }

    /** Opens the display-case picker (owner only). */
    public static void openDisplay(ServerPlayer sp, BlockPos stallPos, BlockPos casePos) {
        if (!(sp.level().getBlockEntity(stallPos) instanceof TradeStallBlockEntity be)) return;
        if (!canManage(sp, be)) return;
        // The case position is packed into the payload so the client can echo it back as the SHOW
        // action's arg.
        sendSync(sp, be, stallPos, TradeStallSyncPayload.MODE_DISPLAY, casePos.asLong());
    }

    /**
     * Either hand counts.
     */
    private static boolean holdingSeal(ServerPlayer sp) {
        return sp.getMainHandItem().is(com.daltario.tensura_minesura.ModContent.OVERSEER_SEAL.get()) ||
               sp.getOffhandItem().is(com.daltario.tensura_minesura.ModContent.OVERSEER_SEAL.get());
    }

    private static boolean holdingThiefTool(ServerPlayer sp) {
        return sp.getMainHandItem().is(com.daltario.tensura_minesura.ModContent.THIEFS_TOOL.get()) ||
               sp.getOffhandItem().is(com.daltario.tensura_minesura.ModContent.THIEFS_TOOL.get());
    }

    /** Only the stall's owner manages it, not even OPs. */
    static boolean canManage(ServerPlayer sp, TradeStallBlockEntity be) {
        // A pure UUID match, so operator permission gives no management rights.
        return be.isOwner(sp.getUUID());
    }

    /**
     * Order matters: an operator holding the seal gets the admin view even on their own stall,
     * while an operator without it falls through to the owner or client view.
     */
    private static int modeFor(ServerPlayer sp, TradeStallBlockEntity be) {
        if (sp.hasPermissions(2) && holdingSeal(sp)) return TradeStallSyncPayload.MODE_ADMIN;
        if (canManage(sp, be)) return TradeStallSyncPayload.MODE_SELLER;
        return TradeStallSyncPayload.MODE_CLIENT;
    }

    /**
     * Builds a snapshot of every listing with copied item stacks, plus the viewer's physical coin
     * value and the owner's merchant reputation.
     */
    private static void sendSync(ServerPlayer sp, TradeStallBlockEntity be, BlockPos pos, int mode, long casePos) {
        List<ListingView> views = new ArrayList<>();
        for (Listing l : be.getListings()) {
            views.add(new ListingView(l.item.copy(), l.price, l.stock, l.perPlayerLimit));
        }
        long ownerRep = Reputation.get(sp.server).merchantRep(be.getOwner());
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(sp, new TradeStallSyncPayload(
                pos.asLong(), mode, be.getShopName(), be.isOpen(), be.isFrozen(),
                be.isConfirmSales(),
                be.getTill(), CoinPurse.physicalValue(sp), ownerRep, casePos, views));
    }

    /**
     * Dispatches one client action. STEAL, SHOW and HISTORY return early with their own reply;
     * every other action ends with a sync in the mode that modeFor picks at that moment.
     */
    public static void handle(ServerPlayer sp, TradeActionPayload p) {
        BlockPos pos = BlockPos.of(p.pos());
        if (!(sp.level().getBlockEntity(pos) instanceof TradeStallBlockEntity be)) return;
        // The range check comes before any authority check, so an out-of-range packet never
        // changes state or gets a reply.
        if (sp.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > RANGE_SQR) return;

        // Admin actions need both operator level 2 and the seal in hand, the same test modeFor
        // uses.
        boolean admin = sp.hasPermissions(2) && holdingSeal(sp);
        boolean manage = canManage(sp, be);

        // Steal
        if (p.action() == TradeActionPayload.STEAL) {
            if (holdingThiefTool(sp)) {
                // The long arg is clamped to at least 1 and at most Integer.MAX_VALUE before the
                // cast: arg 0 or -3 becomes 1, and 5000000000 becomes 2147483647.
                steal(sp, be, pos, p.index(), (int) Math.min(Integer.MAX_VALUE, Math.max(1, p.arg())));
            }
            // The thief view is resent whether or not the tool was held, and the early return
            // keeps the generic sync from switching to another mode.
            sendSync(sp, be, pos, TradeStallSyncPayload.MODE_THIEF, 0L);
            return;
        }
        // Set display case
        if (p.action() == TradeActionPayload.SHOW) {
            // Here arg carries the packed display case position; only the owner changes the case,
            // but the picker view is refreshed for anyone.
            if (manage) setCaseDisplay(sp, be, pos, p.index(), BlockPos.of(p.arg()));
            sendSync(sp, be, pos, TradeStallSyncPayload.MODE_DISPLAY, p.arg());
            return;
        }
        // View sales history
        if (p.action() == TradeActionPayload.HISTORY) {
            if (admin) {
                // Admins see the history regardless of faction level.
                sendMerchantHistory(sp, be);
                return;
            }
            if (!manage) return;
            // Takes the highest level among all factions the owner belongs to: with factions at
            // levels 3 and 6 the best is 6, which meets the minimum of 5. A stall with no owner
            // stays at 0 and is refused.
            int bestLevel = 0;
            if (be.getOwner() != null) {
                com.daltario.tensura_minesura.feature.faction.FactionRegistry freg =
                        com.daltario.tensura_minesura.feature.faction.FactionRegistry.get(sp.server);
                for (com.daltario.tensura_minesura.feature.faction.Faction f : freg.factionsOf(be.getOwner())) {
                    bestLevel = Math.max(bestLevel, f.level);
                }
            }
            if (bestLevel >= HISTORY_MIN_FACTION_LEVEL) {
                sendMerchantHistory(sp, be);
            } else {
                msg(sp, "§7Sales history requires a faction of level " + HISTORY_MIN_FACTION_LEVEL
                        + "+ (yours: " + bestLevel + ").");
            }
            return;
        }

        switch (p.action()) {
            // BUY is open to everyone; manage is passed in so buy can turn the owner away with a
            // message.
            case TradeActionPayload.BUY -> buy(sp, be, pos, p.index(), (int) Math.min(Integer.MAX_VALUE, Math.max(1, p.arg())), manage);
            // For LIST, arg is the price and index is reused as the per-player limit.
            case TradeActionPayload.LIST -> { if (manage && !be.isFrozen()) list(sp, be, p.arg(), p.index()); }
            // A frozen stall blocks the owner's stock, till and open-state changes, but
            // CONFIRM_MODE stays available.
            case TradeActionPayload.REMOVE -> { if (manage && !be.isFrozen()) remove(sp, be, p.index()); }
            case TradeActionPayload.WITHDRAW -> { if (manage && !be.isFrozen()) withdraw(sp, be); }
            case TradeActionPayload.TOGGLE -> { if (manage && !be.isFrozen()) be.setOpen(!be.isOpen()); }
            case TradeActionPayload.CONFIRM_MODE -> { if (manage) be.setConfirmSales(!be.isConfirmSales()); }
            // Freeze is a toggle, so a second FREEZE from an admin unfreezes the stall.
            case TradeActionPayload.FREEZE -> {
                if (admin) {
                    be.setFrozen(!be.isFrozen());
                    msg(sp, "§6[Admin] §fShop " + (be.isFrozen() ? "§cfrozen" : "§aunfrozen") + "§f.");
                }
            }
            case TradeActionPayload.CLEAR -> { if (admin) adminClear(sp, be); }
            case TradeActionPayload.REVOKE -> { if (admin) adminRevoke(sp, be); }
            default -> {}
        }
        // The mode is recomputed so the reply matches the actor's current role.
        sendSync(sp, be, pos, modeFor(sp, be), 0L);
    }

    /** Owner shows this listing on one of their display cases. */
    private static void setCaseDisplay(ServerPlayer sp, TradeStallBlockEntity be, BlockPos stallPos, int index, BlockPos casePos) {
        // The listing index and the case's own owner are both checked before anything is linked.
        if (index < 0 || index >= be.getListings().size()) return;
        if (!(sp.level().getBlockEntity(casePos) instanceof DisplayCaseBlockEntity caseBe)) return;
        if (!caseBe.isOwner(sp.getUUID())) return; // can only dress your own display case
        Listing l = be.getListings().get(index);
        // The case remembers which stall it shows for, which refreshDisplayCases later uses to
        // match it.
        caseBe.setLinkedStall(stallPos);
        caseBe.setDisplay(l.item.copy());
        msg(sp, "§aNow showing §f" + l.item.getHoverName().getString() + " §aon the display case.");
    }

    /** Clears linked displays within 8 blocks that show an item which no longer has listed stock. */
    static void refreshDisplayCases(TradeStallBlockEntity be) {
        // Does nothing on a client-side level.
        if (!(be.getLevel() instanceof net.minecraft.server.level.ServerLevel level)) return;
        net.minecraft.core.BlockPos stallPos = be.getBlockPos();
        // Scans the 17 by 17 by 17 cube around the stall, 4913 positions, on every call.
        for (net.minecraft.core.BlockPos p : net.minecraft.core.BlockPos.betweenClosed(
                stallPos.offset(-8, -8, -8), stallPos.offset(8, 8, 8))) {
            if (!(level.getBlockEntity(p) instanceof DisplayCaseBlockEntity caseBe)) continue;
            // Only cases linked to this stall that currently show something are checked.
            if (!stallPos.equals(caseBe.getLinkedStall()) || caseBe.getDisplay().isEmpty()) continue;
            boolean stillStocked = false;
            for (Listing l : be.getListings()) {
                // A case stays filled if any listing with stock holds the same item with the same
                // components.
                if (l.stock > 0 && net.minecraft.world.item.ItemStack.isSameItemSameComponents(l.item, caseBe.getDisplay())) {
                    stillStocked = true;
                    break;
                }
            }
            if (!stillStocked) caseBe.setDisplay(net.minecraft.world.item.ItemStack.EMPTY);
        }
    }

    private static void buy(ServerPlayer sp, TradeStallBlockEntity be, BlockPos pos, int index, int qty, boolean owner) {
        // Checks run from the cheapest refusal to the costliest: owner, frozen, closed, merchant
        // present, valid listing, limit, then coins.
        if (owner) { msg(sp, "§7You can't buy from a stall you manage."); return; }
        if (be.isFrozen()) { msg(sp, "§cThis stall is frozen by an administrator."); return; }
        if (!be.isOpen()) { msg(sp, "§7This stall is closed."); return; }
        // The owner must be online, in the same dimension and within 16 blocks of the stall
        // centre.
        ServerPlayer ownerPlayer = be.getOwner() == null ? null : sp.server.getPlayerList().getPlayer(be.getOwner());
        boolean present = ownerPlayer != null && ownerPlayer.level() == sp.level()
                && ownerPlayer.distanceToSqr(pos.getX() + .5, pos.getY() + .5, pos.getZ() + .5) <= ATTEND_SQR;
        if (!present) { msg(sp, "§7The merchant must be present to trade."); return; }

        if (index < 0 || index >= be.getListings().size()) return;
        Listing l = be.getListings().get(index);
        if (l.item.isEmpty() || l.stock <= 0) { msg(sp, "§7Out of stock."); return; }

        // The quantity is cut to stock, then to what the per-player limit leaves: asking for 10
        // with stock 6 and a limit of 4 already used once gives min(10, 6) = 6, then min(6, 3) =
        // 3.
        int buyQty = Math.min(qty, l.stock);
        if (l.perPlayerLimit > 0) {
            int allowed = l.perPlayerLimit - l.boughtBy.getOrDefault(sp.getUUID(), 0);
            if (allowed <= 0) { msg(sp, "§7You've hit the purchase limit for this item."); return; }
            buyQty = Math.min(buyQty, allowed);
        }
        // Price times quantity as a long, for example 25 times 3 gives 75.
        long cost = l.price * buyQty;
        if (!CoinPurse.canAfford(sp, cost)) { msg(sp, "§cNot enough coins (need " + cost + ")."); return; }

        if (be.isConfirmSales()) {
            // Owner must confirm; completion re-validates stock/payment at accept-time.
            TradeConfirm.put(be.getOwner(), new TradeConfirm.Pending(
                    sp.getUUID(), sp.getGameProfile().getName(),
                    GlobalPos.of(sp.level().dimension(), pos), l, buyQty, cost));
            msg(sp, "§7Request sent to the merchant — awaiting confirmation.");
            net.minecraft.network.chat.MutableComponent accept = Component.literal(" §a[Accept]").withStyle(s -> s.withClickEvent(
                    new net.minecraft.network.chat.ClickEvent(net.minecraft.network.chat.ClickEvent.Action.RUN_COMMAND,
                            "/tradeconfirm accept")));
            net.minecraft.network.chat.MutableComponent decline = Component.literal(" §c[Decline]").withStyle(s -> s.withClickEvent(
                    new net.minecraft.network.chat.ClickEvent(net.minecraft.network.chat.ClickEvent.Action.RUN_COMMAND,
                            "/tradeconfirm decline")));
            ownerPlayer.displayClientMessage(Component.literal(
                    "§6[" + be.getShopName() + "] §f" + sp.getGameProfile().getName() + " wants §f"
                            + buyQty + "× " + l.item.getHoverName().getString() + " §7for §6" + cost)
                    .append(accept).append(decline), false);
            return;
        }
        // Without confirm mode the sale completes at once with the same quantity and cost.
        completeSale(sp, be, pos, index, buyQty, cost);
    }

    /** Moves the items to the buyer and the coins into the till. Re-validates stock and payment at completion time; false if it could not complete. */
    static boolean completeSale(ServerPlayer buyer, TradeStallBlockEntity be, BlockPos pos, int index, int buyQty, long cost) {
        // An index out of range gives a null listing, which fails like a stock or coin shortfall.
        Listing l = index < 0 || index >= be.getListings().size() ? null : be.getListings().get(index);
        if (l == null || l.stock < buyQty || !CoinPurse.canAfford(buyer, cost)) {
            msg(buyer, "§7The sale could no longer be completed.");
            return false;
        }
        // Coins are taken before the items are handed over and the stock is decremented, so a
        // failure to pay stops the sale before anything moves.
        CoinPurse.pay(buyer, cost);
        PendingDelivery.give(buyer, l.item.copyWithCount(buyQty));
        l.stock -= buyQty;
        // Purchases are tallied per buyer only when a limit is set, which is the count buy
        // subtracts from the limit.
        if (l.perPlayerLimit > 0) l.boughtBy.merge(buyer.getUUID(), buyQty, Integer::sum);
        be.addTill(cost);
        be.setChanged();
        be.addRecord(new SaleRecord(l.item.getHoverName().getString(), buyQty,
                buyer.getGameProfile().getName(), buyer.getUUID(), cost,
                buyer.level().getGameTime(), SaleRecord.Type.BOUGHT));
        // Each completed sale adds one to the owner's merchant reputation, whatever its size.
        Reputation.get(buyer.server).addMerchant(be.getOwner(), 1L); // legit trade → trust up
        // An emptied listing is dropped from the stall and display cases still showing its item
        // are cleared.
        if (l.stock <= 0) {
            be.getListings().remove(l);
            refreshDisplayCases(be);
        }
        // Owner menus open on this stall are refreshed so they show the reduced stock.
        refreshOpenMenus(buyer, pos);

        String item = l.item.getHoverName().getString();
        msg(buyer, "§aBought §f" + buyQty + "× " + item + " §afor §6" + cost + "§a.");
        // The owner is told only if online; unlike buy, this path does not require the owner to be
        // nearby.
        ServerPlayer ownerPlayer = be.getOwner() == null ? null : buyer.server.getPlayerList().getPlayer(be.getOwner());
        if (ownerPlayer != null) {
            ownerPlayer.displayClientMessage(Component.literal(
                    "§6[" + be.getShopName() + "] §f" + buyer.getGameProfile().getName()
                            + " bought §f" + buyQty + "× " + item + " §afor §6" + cost), false);
        }
        return true;
    }

    private static void steal(ServerPlayer thief, TradeStallBlockEntity be, BlockPos pos, int index, int qty) {
        if (be.isOwner(thief.getUUID())) { msg(thief, "§7You can't rob a stall you manage."); return; }
        if (be.isFrozen()) { msg(thief, "§7This stall is sealed shut."); return; }
        // The tool is taken from the main hand if it holds the thief's tool, otherwise from the
        // offhand; the cooldown is tracked per item type.
        ItemStack tool = thief.getMainHandItem().is(com.daltario.tensura_minesura.ModContent.THIEFS_TOOL.get())
                ? thief.getMainHandItem() : thief.getOffhandItem();
        if (thief.getCooldowns().isOnCooldown(tool.getItem())) { msg(thief, "§7Your hands are still shaking — wait a moment."); return; }
        if (index < 0 || index >= be.getListings().size()) return;
        Listing l = be.getListings().get(index);
        if (l.item.isEmpty() || l.stock <= 0) { msg(thief, "§7Nothing left to take there."); return; }

        int stealQty = Math.min(qty, l.stock);

        // Cooldown + durability for the attempt (caught or not).
        thief.getCooldowns().addCooldown(tool.getItem(), STEAL_COOLDOWN);
        tool.hurtAndBreak(1, thief, net.minecraft.world.entity.EquipmentSlot.MAINHAND);

        ServerPlayer ownerPlayer = be.getOwner() == null ? null : thief.server.getPlayerList().getPlayer(be.getOwner());
        boolean watched = ownerPlayer != null && ownerPlayer.level() == thief.level()
                && ownerPlayer.distanceToSqr(pos.getX() + .5, pos.getY() + .5, pos.getZ() + .5) <= ATTEND_SQR;
        // nextDouble returns a value in [0, 1), so an unwatched theft always succeeds; when
        // watched, a roll of 0.4 exceeds 0.25 and the thief is caught.
        double successChance = watched ? 0.25 : 1.0;

        if (thief.getRandom().nextDouble() > successChance) {
            // A caught thief gains one notoriety, glows for 200 ticks and is named to the owner;
            // stock is untouched.
            Reputation.get(thief.server).addNotoriety(thief, 1L); // getting caught still marks you
            thief.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.GLOWING, 200, 0));
            thief.level().playSound(null, pos, SoundEvents.VILLAGER_NO, net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 0.8f);
            msg(thief, "§cYou were caught trying to steal!");
            if (ownerPlayer != null) {
                ownerPlayer.displayClientMessage(Component.literal(
                        "§c[" + be.getShopName() + "] §f" + thief.getGameProfile().getName() + " was caught stealing!"), false);
            }
            return;
        }

        // The loot is tagged with the owner's and thief's identity before delivery.
        ItemStack loot = l.item.copyWithCount(stealQty);
        StolenItems.mark(loot, be.getOwner(), be.getOwnerName(), thief.getUUID(),
                thief.getGameProfile().getName());
        // A successful theft adds two notoriety, double the cost of being caught.
        Reputation.get(thief.server).addNotoriety(thief, 2L);
        l.stock -= stealQty;
        be.setChanged();
        // Logged with price 0 and type STOLEN so it shows in the sales history.
        be.addRecord(new SaleRecord(l.item.getHoverName().getString(), stealQty,
                thief.getGameProfile().getName(), thief.getUUID(), 0L,
                thief.level().getGameTime(), SaleRecord.Type.STOLEN));
        if (l.stock <= 0) {
            be.getListings().remove(l);
            refreshDisplayCases(be);
        }
        refreshOpenMenus(thief, pos);
        // The loot is delivered only after the listing and open menus have been updated.
        PendingDelivery.give(thief, loot);
        thief.level().playSound(null, pos, SoundEvents.ITEM_PICKUP, net.minecraft.sounds.SoundSource.PLAYERS, 0.6f, 0.6f);
        msg(thief, "§8You stole §f" + stealQty + "× " + l.item.getHoverName().getString() + "§8.");
        if (ownerPlayer != null) {
            ownerPlayer.displayClientMessage(Component.literal(
                    "§c[" + be.getShopName() + "] §fSomething was stolen from your stall!"), false);
        }
    }

    private static void list(ServerPlayer sp, TradeStallBlockEntity be, long price, int limit) {
        // A price of 0 or less is refused before the held item is touched.
        if (price <= 0) { msg(sp, "§7Set a price above 0."); return; }
        ItemStack held = sp.getMainHandItem();
        if (held.isEmpty()) { msg(sp, "§7Hold the item you want to list."); return; }
        ItemStack template = held.copy();
        // The whole held stack becomes stock while the stored template keeps a count of 1: holding
        // 32 items lists stock 32 with a template of one.
        int stock = template.getCount();
        template.setCount(1);
        // A negative limit is stored as 0, which buy treats as no limit.
        be.getListings().add(new Listing(template, price, stock, Math.max(0, limit)));
        be.setChanged();
        // The main hand is emptied only after the listing has been added.
        sp.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        msg(sp, "§aListed §f" + stock + "× " + template.getHoverName().getString() + " §aat §6" + price + " §aeach.");
    }

    private static void remove(ServerPlayer sp, TradeStallBlockEntity be, int index) {
        if (index < 0 || index >= be.getListings().size()) return;
        // The listing is removed by index, and any leftover stock goes back through
        // PendingDelivery.
        Listing l = be.getListings().remove(index);
        be.setChanged();
        refreshDisplayCases(be);
        if (l.stock > 0) {
            PendingDelivery.give(sp, l.item.copyWithCount(l.stock)); // returns leftover stock
        }
        msg(sp, "§7Removed listing; stock returned.");
    }

    private static void withdraw(ServerPlayer sp, TradeStallBlockEntity be) {
        // The whole till is paid out; an empty or negative till is refused.
        long amount = be.getTill();
        if (amount <= 0) { msg(sp, "§7The till is empty."); return; }
        CoinPurse.give(sp, amount);
        be.setTill(0);
        msg(sp, "§aWithdrew §6" + amount + " §acoins from the till.");
    }

    // --- Admin actions (require Seal) -------------------------------------

    private static void adminClear(ServerPlayer sp, TradeStallBlockEntity be) {
        // Drops each listing's remaining stock at the stall, one item at a time.
        if (be.getLevel() != null) {
            // Spawns one item entity per unit of stock, so a listing with 64 in stock drops 64
            // single items.
            for (Listing l : be.getListings()) {
                for (int i = 0; i < l.stock; i++) {
                    Block.popResource(be.getLevel(), be.getBlockPos(), l.item.copy());
                }
            }
        }
        // Listings are cleared even when the level is null, in which case nothing is dropped.
        be.getListings().clear();
        be.setChanged();
        refreshDisplayCases(be);
        refreshOpenMenus(sp, be.getBlockPos());
        msg(sp, "§6[Admin] §fAll listings cleared (stock dropped at the stall).");
    }

    /** A merchant's stall window open on this stall shows the stock as it is now, so closing it folds back no stale count. */
    private static void refreshOpenMenus(ServerPlayer actor, BlockPos pos) {
        // Checks every online player's open menu and refreshes those built for this stall
        // position.
        for (ServerPlayer p : actor.server.getPlayerList().getPlayers())
            if (p.containerMenu instanceof TradeStallMenu m && m.pos.equals(pos)) m.refresh();
    }

    private static void adminRevoke(ServerPlayer sp, TradeStallBlockEntity be) {
        UUID ownerId = be.getOwner();
        // Revoking needs an online owner because Merchant.set takes a ServerPlayer; the stall is
        // then frozen.
        if (ownerId == null) { msg(sp, "§7No owner."); return; }
        ServerPlayer ownerPlayer = sp.server.getPlayerList().getPlayer(ownerId);
        if (ownerPlayer == null) { msg(sp, "§7Owner is offline — revoke while they're online."); return; }
        Merchant.set(ownerPlayer, false);
        be.setFrozen(true);
        msg(sp, "§6[Admin] §fRevoked §e" + be.getOwnerName() + "§f's Merchant license and froze the shop.");
        ownerPlayer.displayClientMessage(Component.literal("§c[Merchant Guild] Your Merchant license has been revoked."), false);
    }

    private static void msg(ServerPlayer sp, String text) {
        // The true flag shows the text in the action bar instead of chat.
        sp.displayClientMessage(Component.literal(text), true);
    }
}
