/*
 * Holds the per-entity-type multiplier map in one SavedData instance kept in the overworld's data
 * storage, created empty or read back through load on first access. set and reset change the map
 * and mark it dirty so the next world save calls save. save writes the map as a list of
 * type/multiplier compounds, and load rebuilds the map from that list.
 */
package com.daltario.tensura_minesura.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persists per-entity-type EP multiplier overrides set via the /mobep command, across
 * world reloads (stored in the overworld's data storage).
 */
public class MobEpOverridesSavedData extends SavedData {

    /**
     * Key under which the data is stored in the level's data storage; changing it leaves overrides
     * saved under the old key unread.
     */
    private static final String NAME = "tensura_minesura_mob_ep_overrides";

    private final Map<ResourceLocation, Double> multipliers = new HashMap<>();

    /**
     * Any level is accepted but redirected to the overworld, so callers in any dimension get the
     * same instance. computeIfAbsent either loads the data from disk or constructs an empty
     * instance once, then caches it.
     */
    public static MobEpOverridesSavedData get(ServerLevel level) {
        ServerLevel overworld = level.getServer().overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        MobEpOverridesSavedData::new,
                        MobEpOverridesSavedData::load,
                        DataFixTypes.SAVED_DATA_COMMAND_STORAGE),
                NAME);
    }

    /** Multiplier to apply for this entity type; 1.0 (no change) if no override is set. */
    public double get(ResourceLocation entityType) {
        return multipliers.getOrDefault(entityType, 1.0);
    }

    /** True if this entity type has an explicit override stored (vs. falling back to the default of 1). */
    public boolean has(ResourceLocation entityType) {
        return multipliers.containsKey(entityType);
    }

    public void set(ResourceLocation entityType, double multiplier) {
        multipliers.put(entityType, multiplier);
        // Without marking dirty, the change lives only in memory and is not written on the next
        // save.
        setDirty();
    }

    public void reset(ResourceLocation entityType) {
        // The data is marked dirty even when the id had no entry to remove.
        multipliers.remove(entityType);
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        multipliers.forEach((id, mult) -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("type", id.toString());
            entry.putDouble("multiplier", mult);
            list.add(entry);
        });
        // HashMap iteration order is unspecified, so the order of entries in the list can differ
        // between saves.
        tag.put("overrides", list);
        return tag;
    }

    public static MobEpOverridesSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        MobEpOverridesSavedData data = new MobEpOverridesSavedData();
        // A missing "overrides" list reads as empty, giving an instance with no overrides.
        ListTag list = tag.getList("overrides", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            // A malformed stored id makes parse throw, which fails the whole load; a missing
            // "multiplier" reads as 0.0.
            ResourceLocation id = ResourceLocation.parse(entry.getString("type"));
            data.multipliers.put(id, entry.getDouble("multiplier"));
        }
        return data;
    }
}
