/*
 * Runs the server side of bounty placement, confirmation, reward claiming and client syncing, all
 * backed by the shared `BountyData.get(server)` store. A placement goes in order:
 * `handlePlaceRequest` validates, then `openDepositChest` records a `PendingDeposit` in
 * `BountyEvents.PENDING` under the placer's UUID and opens a 27-slot chest, then `confirmDeposit`
 * consumes that entry. Whichever path removes the `PENDING` entry first decides the outcome: the
 * confirm packet registers the bounty, while closing the chest first returns the items. Rewards
 * move from stored data into a `REWARD_SESSIONS` entry while the reward chest is open, and
 * `saveRewardChest` writes back whatever is left.
 */
package com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty;

import com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty.network.BountyDataPayload;
import com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty.network.BountyDepositOpenPayload;
import com.daltario.tensura_minesura.feature.trading.CoinFormat;
import com.daltario.tensura_minesura.feature.trading.CoinPurse;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Bounty Hunter server-side logic.
 */
public final class BountyServerHandler {

    public static final int BASE_SILVER = 10;
    private static final long BASE_HOURS = 2;
    /**
     * 72,000 ticks is one hour at Minecraft's 20 ticks per second (3600 × 20).
     */
    private static final long TICKS_PER_HOUR = 72_000L;

    private BountyServerHandler() {}

    // ─── Cost / duration formulas ─────────────────────────────────────────────

    public static long costValue(int extraSilver)  { return (BASE_SILVER + extraSilver) * 100L; }
    /**
     * Integer division adds one hour per full 10 extra silver; extraSilver 20 gives (2 + 2) ×
     * 72,000 = 288,000 ticks, which is 4h.
     */
    public static long durationTicks(int extraSilver) { return (BASE_HOURS + extraSilver / 10) * TICKS_PER_HOUR; }

    // ─── Sync ─────────────────────────────────────────────────────────────────

    public static void sendData(ServerPlayer player) {
        // Builds one snapshot from the shared data and sends it only to this player.
        BountyData data = BountyData.get(player.server);

        // Each bounty is sent as its placer name, target name, items, coin value and expiry game
        // time; the entry's own UUIDs are not included.
        List<BountyDataPayload.SyncEntry> entries = data.getAllBounties().stream()
                .map(e -> new BountyDataPayload.SyncEntry(
                        e.placerName(), e.targetName(), e.items(),
                        e.coinValue(), e.expiresAtGameTime()))
                .toList();

        // Sends only the 10 top reputation entries, along with the viewer's own reputation and
        // pending reward count.
        List<BountyDataPayload.RepEntry> topRep = data.getTopReputation(10).stream()
                .map(r -> new BountyDataPayload.RepEntry(r.playerName(), r.rep()))
                .toList();

        int myRep    = data.getReputation(player.getUUID());
        int rewards  = data.pendingRewardCount(player.getUUID());

        PacketDistributor.sendToPlayer(player,
                new BountyDataPayload(entries, topRep, myRep, rewards));
    }

    // ─── Place request ────────────────────────────────────────────────────────

    /**
     * Validates a request to place a bounty on the named player, then opens the deposit chest.
     */
    public static void handlePlaceRequest(ServerPlayer placer, String targetName, int extraSilver) {
        // Can't target yourself
        if (targetName.equalsIgnoreCase(placer.getGameProfile().getName())) {
            // The self-check compares the typed name with the placer's profile name, ignoring
            // case.
            placer.sendSystemMessage(Component.literal("§cYou cannot place a bounty on yourself."));
            return;
        }
        // Must be a multiple of 10
        if (extraSilver < 0 || extraSilver % 10 != 0) {
            placer.sendSystemMessage(Component.literal("§cExtra silver must be a multiple of 10 (0, 10, 20, ...)."));
            return;
        }
        // The target must be online; an offline name is rejected before any cost or cooldown
        // check.
        ServerPlayer target = placer.server.getPlayerList().getPlayerByName(targetName);
        if (target == null) {
            placer.sendSystemMessage(Component.literal("§c" + targetName + " is not online right now."));
            return;
        }

        // Cooldown check
        long now = placer.level().getGameTime();
        // `confirmDeposit` sets this to the previous bounty's expiry, so the cooldown lasts
        // exactly as long as that bounty.
        long nextAllowed = BountyData.get(placer.server).getNextPlacementTime(placer.getUUID());
        if (now < nextAllowed) {
            placer.sendSystemMessage(Component.literal(
                    "§cYou must wait §f" + formatDuration(nextAllowed - now) + "§c before placing another bounty."));
            return;
        }

        // Pre-check that the player can afford the cost (final charge happens on confirm)
        long cost = costValue(extraSilver);
        // This only checks the balance and charges nothing; `confirmDeposit` charges the coins
        // later and can still fail then.
        if (!CoinPurse.canAfford(placer, cost)) {
            placer.sendSystemMessage(Component.literal(
                    "§cPlacing this bounty costs §6" + CoinFormat.text(cost) + "§c (you don't have enough)."));
            return;
        }

        // Passes the online player's profile name rather than the typed string, so messages and
        // the entry use the profile's spelling.
        openDepositChest(placer, target.getUUID(), target.getGameProfile().getName(), extraSilver);
    }

    /**
     * Performs no validation itself, so callers must already have checked the target, amount,
     * cooldown and funds.
     */
    public static void openDepositChest(ServerPlayer placer, UUID targetId, String targetName, int extraSilver) {
        // 27 slots match the 9x3 chest menu opened below.
        SimpleContainer depositContainer = new SimpleContainer(27);
        // `put` replaces any earlier pending deposit by the same placer, so only the newest chest
        // is tied to a confirm.
        BountyEvents.PENDING.put(placer.getUUID(),
                new BountyEvents.PendingDeposit(targetId, targetName, depositContainer, extraSilver));

        // Tells the client which target this deposit chest belongs to.
        PacketDistributor.sendToPlayer(placer, new BountyDepositOpenPayload(targetName));

        placer.openMenu(new MenuProvider() {
            @Override public Component getDisplayName() {
                return Component.literal("§6Bounty on §c" + targetName);
            }
            @Override
            public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
                return new ChestMenu(MenuType.GENERIC_9x3, id, inv, depositContainer, 3) {
                    @Override public void removed(Player removedBy) {
                        super.removed(removedBy);
                        // Items come back only if the `PENDING` entry is still present.
                        // `confirmDeposit` removes it before closing the menu, so a confirmed
                        // deposit is not also refunded here.
                        if (BountyEvents.PENDING.remove(removedBy.getUUID()) != null) {
                            for (int i = 0; i < depositContainer.getContainerSize(); i++) {
                                ItemStack s = depositContainer.getItem(i);
                                if (!s.isEmpty()) {
                                    // Each stack goes back as a copy, is dropped at the player if
                                    // the inventory is full, and then its slot is emptied.
                                    if (!removedBy.getInventory().add(s.copy())) removedBy.drop(s.copy(), false);
                                    depositContainer.setItem(i, ItemStack.EMPTY);
                                }
                            }
                            removedBy.sendSystemMessage(
                                    Component.literal("§7Bounty placement cancelled. Items returned."));
                        }
                    }
                };
            }
        });

        long cost  = costValue(extraSilver);
        // Matches `durationTicks` expressed in hours; extraSilver 30 gives 5h.
        long hours = BASE_HOURS + extraSilver / 10;
        placer.sendSystemMessage(Component.literal(
                "§7Place items as reward, then click §a✔ Confirm Bounty§7 above the chest. "
                        + "Cost: §6" + CoinFormat.text(cost) + "§7 · Duration/cooldown: §f" + hours + "h§7."));
    }

    /**
     * Called server-side by the confirm packet.
     * Validates, charges the cost, and registers the bounty.
     * @return false if there was no pending deposit, true otherwise.
     */
    public static boolean confirmDeposit(ServerPlayer placer) {
        // Removing the entry first means the chest's `removed` callback, triggered by
        // `closeContainer` below, finds nothing and returns nothing. Failure paths therefore call
        // `returnDepositItems` explicitly.
        BountyEvents.PendingDeposit pending = BountyEvents.PENDING.remove(placer.getUUID());
        if (pending == null) return false;  // no open deposit chest

        // Gather deposited items
        List<ItemStack> items = new ArrayList<>();
        // Registered items are copies; the container is simply discarded afterwards.
        for (int i = 0; i < pending.container().getContainerSize(); i++) {
            ItemStack s = pending.container().getItem(i);
            if (!s.isEmpty()) items.add(s.copy());
        }
        // An empty deposit charges nothing. It still returns true, because a pending deposit did
        // exist.
        if (items.isEmpty()) {
            placer.closeContainer();
            placer.sendSystemMessage(Component.literal("§cNo items deposited — bounty not placed."));
            return true;
        }

        long now = placer.level().getGameTime();
        BountyData data = BountyData.get(placer.server);

        // Cooldown re-check
        long nextAllowed = data.getNextPlacementTime(placer.getUUID());
        // Checked again because the chest can stay open for any length of time after the request
        // was validated.
        if (now < nextAllowed) {
            returnDepositItems(placer, pending);
            placer.closeContainer();
            placer.sendSystemMessage(Component.literal(
                    "§cYou must wait §f" + formatDuration(nextAllowed - now) + "§c before placing another bounty — items returned."));
            return true;
        }

        // Charge the coins
        long cost = costValue(pending.extraSilver());
        // `pay` can fail here even after the pre-check passed, because the balance may have
        // changed while the chest was open.
        if (!CoinPurse.pay(placer, cost)) {
            returnDepositItems(placer, pending);
            placer.closeContainer();
            placer.sendSystemMessage(Component.literal(
                    "§cYou can no longer afford §6" + CoinFormat.text(cost) + "§c — items returned."));
            return true;
        }

        placer.closeContainer();

        long duration  = durationTicks(pending.extraSilver());
        // The expiry is an absolute game time, comparable with `getGameTime()`.
        long expiresAt = now + duration;

        // Apply cooldown
        data.setNextPlacementTime(placer.getUUID(), expiresAt);

        // Each bounty gets a fresh random id, and the charged cost is stored with the deposited
        // items.
        BountyEntry entry = new BountyEntry(
                UUID.randomUUID(), placer.getUUID(), placer.getGameProfile().getName(),
                pending.targetId(), pending.targetName(), items, cost, expiresAt);
        data.addBounty(entry);

        // Announced to every online player; `false` sends it to chat rather than the action bar.
        placer.server.getPlayerList().broadcastSystemMessage(
                Component.literal("§6[Bounty] §f" + placer.getGameProfile().getName())
                        .append(Component.literal(" §7placed a bounty on §c" + pending.targetName()))
                        .append(Component.literal(" §7— §a" + entry.itemsSummary()))
                        .append(Component.literal(" §7+ §6" + entry.coinSummary())),
                false);
        return true;
    }

    /**
     * Gives back copies without clearing the container; this is safe because the `PENDING` entry
     * is already gone, so the chest's close callback will not return them a second time.
     */
    private static void returnDepositItems(ServerPlayer placer, BountyEvents.PendingDeposit pending) {
        for (int i = 0; i < pending.container().getContainerSize(); i++) {
            ItemStack s = pending.container().getItem(i);
            if (!s.isEmpty() && !placer.getInventory().add(s.copy())) placer.drop(s.copy(), false);
        }
    }

    // ─── Reward chest ─────────────────────────────────────────────────────────

    public static void openRewardChest(ServerPlayer killer) {
        // `containerMenu` equals `inventoryMenu` when no container is open.
        if (killer.containerMenu != killer.inventoryMenu) killer.closeContainer(); // an open reward chest saves its own session first
        BountyData data = BountyData.get(killer.server);
        List<ItemStack> pending = data.getRewards(killer.getUUID());
        if (pending.isEmpty()) {
            killer.sendSystemMessage(Component.literal("§7You have no bounty rewards to claim."));
            return;
        }

        SimpleContainer container = new SimpleContainer(27);
        List<ItemStack> overflow = new ArrayList<>();
        // The first 27 stacks fill the chest and the rest wait in overflow; 30 rewards fill slots
        // 0–26 and leave 3 queued.
        for (int i = 0; i < pending.size(); i++) {
            if (i < 27) container.setItem(i, pending.get(i));
            else overflow.add(pending.get(i));
        }

        BountyEvents.REWARD_SESSIONS.put(killer.getUUID(), new BountyEvents.RewardSession(container, overflow));
        // Stored rewards are emptied while the session holds them, so until `saveRewardChest` runs
        // the session is their only record.
        data.setRewards(killer.getUUID(), new ArrayList<>());
        boolean more = !overflow.isEmpty();

        killer.openMenu(new MenuProvider() {
            @Override public Component getDisplayName() {
                return Component.literal("§6Bounty Rewards" + (more ? " §7(+more queued)" : ""));
            }
            @Override
            public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
                return new RewardChestMenu(id, inv, container) {
                    @Override public void removed(Player removedBy) {
                        super.removed(removedBy);
                        // Closing the chest writes the leftovers back through `saveRewardChest`.
                        if (removedBy instanceof ServerPlayer sp) saveRewardChest(sp);
                    }
                };
            }
        });
    }

    /**
     * Rebuilds the stored list in this order: stacks still in the chest, then overflow, then any
     * rewards stored while the chest was open. It then resyncs the client so the reward count
     * updates.
     */
    public static void saveRewardChest(ServerPlayer killer) {
        BountyEvents.RewardSession session = BountyEvents.REWARD_SESSIONS.remove(killer.getUUID());
        // Returns with no session, so a second call after the first save does nothing.
        if (session == null) return;
        List<ItemStack> remaining = new ArrayList<>();
        SimpleContainer c = session.container();
        for (int i = 0; i < c.getContainerSize(); i++) { ItemStack s = c.getItem(i); if (!s.isEmpty()) remaining.add(s.copy()); }
        remaining.addAll(session.overflow());
        BountyData data = BountyData.get(killer.server);
        remaining.addAll(data.getRewards(killer.getUUID()));
        data.setRewards(killer.getUUID(), remaining);
        sendData(killer);
    }

    /**
     * Passes straight through to the shared data's reputation store.
     */
    public static void recordReputation(MinecraftServer server, UUID playerId, String playerName, int amount) {
        BountyData.get(server).addReputation(playerId, playerName, amount);
    }

    // ─── Helpers ─────────────────────────────────────────────────────────────

    public static String formatDuration(long ticks) {
        // Converts ticks to whole minutes with a floor of 1. For example, 600 ticks gives "1m",
        // 72,000 gives "1h", and 150,000 gives 125 minutes, which is "2h 5m".
        long totalMinutes = Math.max(1, ticks / 20 / 60);
        long h = totalMinutes / 60, m = totalMinutes % 60;
        if (h <= 0) return m + "m";
        if (m <= 0) return h + "h";
        return h + "h " + m + "m";
    }
}
