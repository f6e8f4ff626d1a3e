/*
 * Holds two server-wide maps keyed by player UUID and shared with BountyServerHandler: deposits
 * awaiting /bounty confirm, and open reward-chest sessions. When a player is killed by another
 * player, it claims the bounties on the victim that the killer did not place and turns them into
 * the killer's pending rewards. It then raises the killer's reputation by the number of bounties
 * claimed and announces the kill. On logout it hands any open reward session to the handler and
 * drops the items of an unconfirmed deposit at the player.
 */
package com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty;

import com.daltario.tensura_minesura.feature.trading.CoinPurse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class BountyEvents {

    // Unconfirmed deposits, keyed by placer

    public record PendingDeposit(UUID targetId, String targetName, SimpleContainer container, int extraSilver) {}

    /**
     * A ConcurrentHashMap; entries leave this map on logout here.
     */
    public static final Map<UUID, PendingDeposit> PENDING = new ConcurrentHashMap<>();

    // ── Reward chest sessions ────────────────────────────────────────────────
    // Open reward containers, keyed by player.

    public record RewardSession(SimpleContainer container, List<ItemStack> overflow) {}

    public static final Map<UUID, RewardSession> REWARD_SESSIONS = new ConcurrentHashMap<>();

    // ── Kill detection ───────────────────────────────────────────────────────

    @SubscribeEvent
    public void onPlayerKill(LivingDeathEvent event) {
        // Only player deaths count, so mob deaths are ignored.
        if (!(event.getEntity() instanceof ServerPlayer dead)) return;
        // Deaths caused by a non-player source and self-kills are skipped.
        if (!(event.getSource().getEntity() instanceof ServerPlayer killer) || dead.equals(killer)) return;

        BountyData data = BountyData.get(killer.server);
        // Passing the killer's UUID keeps the killer's own bounties on this target in place.
        List<BountyEntry> claimed = data.claimBountiesFor(dead.getUUID(), killer.getUUID());
        if (claimed.isEmpty()) return; // "claimed" may be empty even if bounties existed, if all were self-placed

        // Pay out every bounty on this target not placed by the killer:
        // all items plus half of each bounty's coin value.
        List<ItemStack> rewards = new ArrayList<>();
        long coinPayout = 0;
        for (BountyEntry bounty : claimed) {
            rewards.addAll(bounty.items());
            // Each bounty is halved on its own with integer division, so coin values of 5 and 5
            // pay 2 + 2 = 4, not 5.
            coinPayout += bounty.coinValue() / 2;
        }
        if (coinPayout > 0) {
            rewards.addAll(CoinPurse.toCoinStacks(coinPayout));
        }
        // Rewards go to the pending list rather than the inventory, and addRewards leaves out
        // empty stacks.
        data.addRewards(killer.getUUID(), rewards);

        BountyServerHandler.sendData(killer);
        killer.sendSystemMessage(Component.literal(
                "§6☠ §eBounty claimed! §7Collect §a" + rewards.size() + " §7reward item(s) from §eClaim Rewards §7in the bounty board."
        ));

        // Reputation rises by one per claimed bounty, e.g. three claimed bounties give +3.
        int gained = claimed.size();
        BountyServerHandler.recordReputation(killer.server, killer.getUUID(), killer.getGameProfile().getName(), gained);
        // The total is read back after recording, so the message and the "bountyRep" copy show the
        // stored value.
        int newRep = BountyData.get(killer.server).getReputation(killer.getUUID());
        killer.getPersistentData().putInt("bountyRep", newRep);

        killer.server.getPlayerList().broadcastSystemMessage(
                Component.literal("☠ ").withStyle(ChatFormatting.DARK_RED)
                        .append(Component.literal(killer.getGameProfile().getName())
                                .withStyle(ChatFormatting.RED))
                        .append(Component.literal(" has collected the bounty on ")
                                .withStyle(ChatFormatting.GRAY))
                        .append(Component.literal(dead.getGameProfile().getName())
                                .withStyle(ChatFormatting.RED))
                        .append(Component.literal("! [★ " + newRep + " rep]")
                                .withStyle(ChatFormatting.YELLOW)),
                false
        );
    }

    // ── Logout cleanup ───────────────────────────────────────────────────────

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;

        // Save any open reward chest session so items remain pending
        if (REWARD_SESSIONS.containsKey(sp.getUUID())) {
            BountyServerHandler.saveRewardChest(sp);
        }

        // Drop the items of an unconfirmed deposit back to the player
        PendingDeposit pending = PENDING.remove(sp.getUUID());
        if (pending == null) return;

        for (int i = 0; i < pending.container().getContainerSize(); i++) {
            ItemStack s = pending.container().getItem(i);
            // Copies are dropped into the world at the player as they leave, not put back into the
            // inventory. The container itself is not cleared.
            if (!s.isEmpty()) sp.drop(s.copy(), false);
        }
    }
}
