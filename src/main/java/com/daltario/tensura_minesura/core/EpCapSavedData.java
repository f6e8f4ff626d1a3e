/*
 * Holds the single global EP cap as world saved data, so it survives restarts. A value of -1 means
 * no cap. That value is also used for a fresh world and for a saved tag without the key.
 */
package com.daltario.tensura_minesura.core;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

public class EpCapSavedData extends SavedData {

    /**
     * This is the file name under the overworld's data storage, so a different name would start
     * again from the unlimited default.
     */
    private static final String NAME = "tensura_minesura_ep_cap";

    // -1 = unlimited (no cap active)
    private double cap = -1;

    // -------------------------------------------------------------------------
    // Factory
    // -------------------------------------------------------------------------

    public static EpCapSavedData get(ServerLevel level) {
        // Always reads from the overworld, so all dimensions share one cap whichever level is
        // passed in.
        ServerLevel overworld = level.getServer().overworld();
        return overworld.getDataStorage().computeIfAbsent(
            new SavedData.Factory<>(
                EpCapSavedData::new,
                EpCapSavedData::load,
                DataFixTypes.SAVED_DATA_COMMAND_STORAGE
            ),
            NAME
        );
    }

    // -------------------------------------------------------------------------
    // State
    // -------------------------------------------------------------------------

    public double getCap() {
        return cap;
    }

    public void setCap(double cap) {
        this.cap = cap;
        // setDirty makes the game write the new value on its next save.
        setDirty();
    }

    // -------------------------------------------------------------------------
    // Persistence
    // -------------------------------------------------------------------------

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putDouble("cap", cap);
        return tag;
    }

    public static EpCapSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        EpCapSavedData data = new EpCapSavedData();
        // A missing key falls back to -1, matching the field default.
        data.cap = tag.contains("cap") ? tag.getDouble("cap") : -1;
        return data;
    }
}
