/*
 * Keeps one server-wide map from player UUID to rerolls used, stored as saved data on the
 * overworld so all dimensions share a single copy. Writes go through setUsed, increment or reset,
 * and each marks the data dirty so the game saves it. save writes the map as a list of player/used
 * entries, and load rebuilds it from that list.
 */
package com.daltario.tensura_minesura.feature.reroll;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

/** Persists how many times each player has rerolled. */
public class RerollSavedData extends SavedData {

    /**
     * The storage key: if it changes, existing worlds find no data under the new name and start
     * with empty counts.
     */
    private static final String NAME = "tensura_minesura_rerolls";
    private final Map<UUID, Integer> used = new HashMap<>();

    /**
     * The overworld's storage is used whatever level is passed. The first call loads the saved
     * instance or makes an empty one, and later calls get that same instance.
     */
    public static RerollSavedData get(ServerLevel level) {
        ServerLevel overworld = level.getServer().overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new Factory<>(RerollSavedData::new, RerollSavedData::load, DataFixTypes.SAVED_DATA_COMMAND_STORAGE),
                NAME);
    }

    public int getUsed(UUID player) {
        // A player with no entry counts as zero used.
        return used.getOrDefault(player, 0);
    }

    public void setUsed(UUID player, int amount) {
        // Negative amounts are clamped to zero; without setDirty the change would not be written
        // to disk.
        used.put(player, Math.max(0, amount));
        setDirty();
    }

    public void increment(UUID player) {
        setUsed(player, getUsed(player) + 1);
    }

    /** Resets the reroll count for {@code player} so they can reroll again. */
    public void reset(UUID player) {
        // Removing the entry instead of storing zero keeps the saved list shorter; getUsed then
        // reports zero.
        used.remove(player);
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        used.forEach((uuid, amount) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("player", uuid);
            entry.putInt("used", amount);
            list.add(entry);
        });
        tag.put("rerolls", list);
        return tag;
    }

    public static RerollSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        RerollSavedData data = new RerollSavedData();
        // Type 10 selects compound entries, and a missing list gives an empty map. Loaded values
        // go straight into the map, without the clamp in setUsed.
        ListTag list = tag.getList("rerolls", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            data.used.put(entry.getUUID("player"), entry.getInt("used"));
        }
        return data;
    }
}
