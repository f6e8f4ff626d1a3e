/*
 * Every 100 server ticks it collects the bounties whose expiry time has passed and removes each
 * from the board. It then adds the bounty's items plus half its coin value to the placer's pending
 * rewards and notifies the placer if they are online. All state is read from and written to the
 * shared BountyData.
 */
package com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty;

import com.daltario.tensura_minesura.feature.trading.CoinFormat;
import com.daltario.tensura_minesura.feature.trading.CoinPurse;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Periodically removes expired bounties and adds their items plus half of
 * their coin value to the placer's pending rewards.
 */
@EventBusSubscriber(modid = "tensura_minesura")
public final class BountyExpiryEvents {

    /**
     * At 20 ticks per second this is every 5 seconds, so an expiry can be detected up to that
     * late.
     */
    private static final int CHECK_INTERVAL_TICKS = 100;

    private BountyExpiryEvents() {}

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Uses the server tick count to pace the checks, while expiry itself is judged by game
        // time.
        if (server.getTickCount() % CHECK_INTERVAL_TICKS != 0) return;

        // Compared with <=, so a bounty expires on the tick equal to its stored time.
        long now = server.overworld().getGameTime();
        BountyData data = BountyData.get(server);

        // toList takes a snapshot, because removeBounty changes the live list that getAllBounties
        // only views.
        List<BountyEntry> expired = data.getAllBounties().stream()
                .filter(e -> e.expiresAtGameTime() <= now)
                .toList();

        if (expired.isEmpty()) return;

        for (BountyEntry entry : expired) {
            // Only refund bounties that were still on the board
            if (data.removeBounty(entry.bountyId()) == null) continue;

            List<ItemStack> refund = new ArrayList<>(entry.items());
            // Half the stake, rounded down: a stake of 7 returns 3, and a stake of 1 returns 0 and
            // adds no coin stacks.
            long moneyBack = entry.coinValue() / 2;
            if (moneyBack > 0) {
                refund.addAll(CoinPurse.toCoinStacks(moneyBack));
            }
            data.addRewards(entry.placerId(), refund);

            // Offline placers get no message, but their refund still waits in pending rewards.
            ServerPlayer placer = server.getPlayerList().getPlayer(entry.placerId());
            if (placer != null) {
                placer.sendSystemMessage(Component.literal(
                        "§7Your bounty on §c" + entry.targetName()
                                + " §7expired unclaimed. Your items and §6"
                                + CoinFormat.text(moneyBack)
                                + "§7 (half your stake) are waiting in §eClaim Rewards§7."));
                BountyServerHandler.sendData(placer);
            }
        }
    }
}
