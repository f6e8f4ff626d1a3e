/*
 * Keeps two per-player running totals, merchant reputation and notoriety, keyed by UUID in one
 * world-saved data object fetched with get. Each increment merges into a total and marks the data
 * dirty so the game writes it on its next save. The ServerPlayer overload of addNotoriety also
 * copies the new total onto a scoreboard objective. load and save turn both maps into lists of
 * compounds, each holding an Id string and a V long.
 */
package com.daltario.tensura_minesura.feature.trading;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class Reputation extends SavedData {
    /**
     * A player with no entry is not stored; merchantRep and notoriety report such a player as 0.
     */
    private final Map<UUID, Long> merchant = new HashMap<>();
    private final Map<UUID, Long> notoriety = new HashMap<>();
    
    private static final String NOTORIETY_OBJECTIVE = "notoriety";

    /**
     * Always read from the overworld's data storage, so every dimension shares one instance;
     * computeIfAbsent loads the stored data on first use or builds an empty one.
     */
    public static Reputation get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(Reputation::new, Reputation::load, DataFixTypes.LEVEL), "minesura_reputation");
    }

    public long merchantRep(UUID id) {
        // A null id reads as 0.
        return id == null ? 0 : merchant.getOrDefault(id, 0L);
    }

    public long notoriety(UUID id) {
        return id == null ? 0 : notoriety.getOrDefault(id, 0L);
    }

    public void addMerchant(UUID id, long n) {
        // Long::sum adds n to the existing total, so a negative n lowers it, and a player with no
        // entry starts from n. A null id is ignored and nothing is marked dirty.
        if (id != null) { merchant.merge(id, n, Long::sum); setDirty(); }
    }

    public void addNotoriety(UUID id, long n) {
        if (id != null) { notoriety.merge(id, n, Long::sum); setDirty(); }
    }

    public void addNotoriety(ServerPlayer player, long n) {
        addNotoriety(player.getUUID(), n);
        // Runs after the add so the score shows the updated total.
        syncNotorietyScore(player);
    }

    public void syncNotorietyScore(ServerPlayer player) {
        Scoreboard scoreboard = player.server.getScoreboard();
        Objective objective = scoreboard.getObjective(NOTORIETY_OBJECTIVE);
        // The objective is created on first use with the dummy criterion, so its score changes
        // only when set here.
        if (objective == null) {
            objective = scoreboard.addObjective(
                NOTORIETY_OBJECTIVE,
                ObjectiveCriteria.DUMMY,
                Component.literal("Notoriety"),
                ObjectiveCriteria.RenderType.INTEGER,
                false,
                null);
        }
        // Scores are ints, so any total above Integer.MAX_VALUE is shown capped; for example
        // 3,000,000,000 shows as 2,147,483,647.
        scoreboard.getOrCreatePlayerScore(player, objective)
                .set((int) Math.min(Integer.MAX_VALUE, notoriety(player.getUUID())));
    }

    public static Reputation load(CompoundTag tag, HolderLookup.Provider provider) {
        Reputation r = new Reputation();
        // 10 is the NBT compound type id, so each list is read as compound entries.
        readMap(tag.getList("Merchant", 10), r.merchant);
        readMap(tag.getList("Notoriety", 10), r.notoriety);
        return r;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        tag.put("Merchant", writeMap(merchant));
        tag.put("Notoriety", writeMap(notoriety));
        return tag;
    }

    private static void readMap(ListTag list, Map<UUID, Long> map) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            // An entry whose Id is not a valid UUID string is skipped, and the remaining entries
            // still load.
            try { map.put(UUID.fromString(t.getString("Id")), t.getLong("V")); }
            catch (IllegalArgumentException ignored) {}
        }
    }

    private static ListTag writeMap(Map<UUID, Long> map) {
        ListTag list = new ListTag();
        map.forEach((id, v) -> {
            CompoundTag t = new CompoundTag();
            t.putString("Id", id.toString());
            t.putLong("V", v);
            list.add(t);
        });
        return list;
    }
}
