package com.daltario.tensura_minesura.core;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Waits for players queued in {@link RandomJoinSpawnBridge} to actually arrive
 * in the overworld before kicking off the random-join spawn search.
 *
 * Each tick the queued players are checked; the first tick a player is seen
 * in the overworld, the search is fired via reflection on the random-join mod
 * instance. Players who go offline or take too long are dropped.
 */
public class RandomJoinSpawnAwaitEvents {

    /** Give up on a player who hasn't reached the overworld within this many ticks (~60s). */
    private static final int TIMEOUT_TICKS = 1200;

    /**
     * Tick each queued player was first seen. Every branch that drops a player from the queue also
     * drops them here, so the two stay in step. Only the server tick touches this map, unlike the
     * concurrent pending set.
     */
    private final Map<UUID, Integer> waitingSince = new HashMap<>();

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // With nothing queued, the per-tick cost is this one check.
        if (RandomJoinSpawnBridge.pendingOverworldArrival.isEmpty()) return;

        int now = event.getServer().getTickCount();
        var it = RandomJoinSpawnBridge.pendingOverworldArrival.iterator();
        while (it.hasNext()) {
            UUID uuid = it.next();
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(uuid);

            // Player offline — drop quietly.
            if (player == null) {
                it.remove();
                waitingSince.remove(uuid);
                continue;
            }
            // The clock starts on the first tick the player is seen online, not when they were
            // queued. Example: first seen at tick 5000, dropped at tick 6201, when now - since
            // first exceeds 1200.
            int since = waitingSince.computeIfAbsent(uuid, u -> now);

            // Wait until the player has actually landed in the overworld.
            var overworld = event.getServer().overworld();
            // Identity comparison against the server's overworld level object.
            if (player.level() == overworld) {
                it.remove();
                waitingSince.remove(uuid);
                RandomJoinSpawnBridge.forceSearchNow(player);
                continue;
            }

            // Timed out — give up.
            if (now - since > TIMEOUT_TICKS) {
                it.remove();
                waitingSince.remove(uuid);
            }
        }
    }
}
