package com.daltario.tensura_minesura.core;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * Lightweight, reflection-based bridge to the random-join lib.
 *
 *   • Search runs the FIRST time the player ACTUALLY lands in the overworld,
 *     not at the moment it is scheduled.
 */
public final class RandomJoinSpawnBridge {

    /**
     * Reference to the random-join mod instance (Object typed to avoid import).
     */
    public static volatile Object modInstance;

    /**
     * Players who are waiting to arrive in the overworld. Drained by
     * {@link RandomJoinSpawnAwaitEvents} once the player is observed in the
     * overworld.
     */
    static final Set<UUID> pendingOverworldArrival = ConcurrentHashMap.newKeySet();

    private RandomJoinSpawnBridge() {}

    /**
     * Marks the player for a search the moment their dimension is ACTUALLY
     * the overworld.
     */
    public static void scheduleSearchOnceInOverworld(ServerPlayer player) {
        // Set semantics: scheduling the same player twice queues them once.
        pendingOverworldArrival.add(player.getUUID());
    }

    /**
     * Yeet any pending job by removing it from the random-join mod's
     * search manager via reflection.
     */
    public static void cancelSearch(ServerPlayer player) {
        // The local queue is cleared before the mod check, so a cancel still stops the overworld
        // wait when no mod instance is set.
        pendingOverworldArrival.remove(player.getUUID());

        Object mod = modInstance;
        // A null modInstance makes every bridge call a no-op.
        if (mod == null) return;
        try {
            // getDeclaredField finds only fields declared on the runtime class itself, not
            // inherited ones. If the name does not match, the exception is swallowed and the
            // cancel does nothing further.
            Field searchManagerField = mod.getClass().getDeclaredField("searchManager");
            searchManagerField.setAccessible(true);
            Object searchManager = searchManagerField.get(mod);
            if (searchManager == null) return;

            // getMethod finds only public methods, inherited ones included.
            Method removeMethod = searchManager.getClass().getMethod("remove", UUID.class);
            removeMethod.invoke(searchManager, player.getUUID());
        } catch (ReflectiveOperationException ignored) {}
    }

    /**
     * Trigger the search by force-bumping the player's pending search job's
     * {@code nextTryTick} to <i>now</i>. Players who already have a stored
     * spawn are skipped.
     */
    public static void forceSearchNow(ServerPlayer player) {
        Object mod = modInstance;
        if (mod == null) return;
        try {
            Field storageField = mod.getClass().getDeclaredField("storage");
            storageField.setAccessible(true);
            Object storage = storageField.get(mod);
            if (storage == null) return;

            Method hasSpawn = storage.getClass().getMethod("hasSpawn", UUID.class);
            // A player who already has a stored spawn gets no search. A non-Boolean result lands
            // in the caught ClassCastException.
            if ((Boolean) hasSpawn.invoke(storage, player.getUUID())) return;

            Field searchManagerField = mod.getClass().getDeclaredField("searchManager");
            searchManagerField.setAccessible(true);
            Object searchManager = searchManagerField.get(mod);
            if (searchManager == null) return;

            Method getOrCreate = searchManager.getClass().getMethod("getOrCreate", UUID.class);
            // getOrCreate makes a job if none exists, so this both creates and triggers.
            Object job = getOrCreate.invoke(searchManager, player.getUUID());
            if (job == null) return;

            // getField needs nextTryTick to be public; setInt writes the current server tick into
            // it.
            Field nextTryTick = job.getClass().getField("nextTryTick");
            nextTryTick.setInt(job, player.getServer().getTickCount());
        } catch (ReflectiveOperationException | ClassCastException ignored) {}
    }
}
