/*
 * Keeps the three damage reduction settings as world saved data on the overworld. The defaults are
 * enabled, a 2,000,000 EP cap and a 90 percent maximum. With those defaults,
 * EpDamageReductionEvents gives a victim with 1,000,000 base max EP half of 90, which is a 45
 * percent cut.
 */
package com.daltario.tensura_minesura.core;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent tuning for the EP-based damage reduction module. Every value is editable with
 * {@code /dmgreduction ...} commands and written to disk, so changes apply instantly and
 * survive restarts.
 */
public class EpDamageReductionSavedData extends SavedData {

    /**
     * This is the file name in the overworld's data storage, so a different name would start again
     * from the defaults.
     */
    private static final String NAME = "tensura_minesura_ep_damage_reduction";

    private boolean enabled = true;
    /** EP level at which damage reduction stops growing (i.e. treated as "full" EP). */
    private double epCap = 2_000_000D;
    /** Reduction percent reached when EP >= epCap (0-100). */
    private double maxReductionPercent = 90D;

    public static EpDamageReductionSavedData get(ServerLevel level) {
        // The level passed in only locates the server; the overworld's storage is always used, so
        // every dimension shares these settings.
        ServerLevel overworld = level.getServer().overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        EpDamageReductionSavedData::new,
                        EpDamageReductionSavedData::load,
                        DataFixTypes.SAVED_DATA_COMMAND_STORAGE
                ),
                NAME
        );
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public double getEpCap() {
        return this.epCap;
    }

    public double getMaxReductionPercent() {
        return this.maxReductionPercent;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Each setter calls setDirty so the change is written with the world on the next save.
        this.setDirty();
    }

    public void setEpCap(double epCap) {
        this.epCap = epCap;
        this.setDirty();
    }

    public void setMaxReductionPercent(double maxReductionPercent) {
        this.maxReductionPercent = maxReductionPercent;
        this.setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putBoolean("enabled", this.enabled);
        tag.putDouble("epCap", this.epCap);
        tag.putDouble("maxReductionPercent", this.maxReductionPercent);
        return tag;
    }

    public static EpDamageReductionSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        EpDamageReductionSavedData data = new EpDamageReductionSavedData();
        // A missing enabled key counts as true. Every absent key falls back to the same default as
        // its field, so a tag lacking any of them still loads with sensible values.
        data.enabled = !tag.contains("enabled") || tag.getBoolean("enabled");
        data.epCap = tag.contains("epCap") ? tag.getDouble("epCap") : 2_000_000D;
        data.maxReductionPercent = tag.contains("maxReductionPercent") ? tag.getDouble("maxReductionPercent") : 90D;
        return data;
    }
}
