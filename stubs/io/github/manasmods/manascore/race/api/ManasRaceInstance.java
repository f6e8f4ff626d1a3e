// Stand-in for ManasCore's ManasRaceInstance: only what Tensura Minesura calls.
package io.github.manasmods.manascore.race.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

/** One entity's race: the race and a free CompoundTag. */
public class ManasRaceInstance {
    private final ManasRace race;
    @Nullable
    private CompoundTag tag;
    private boolean dirty;

    public ManasRaceInstance(ManasRace race) {
        this.race = race;
    }

    public ManasRace getRace() {
        return race;
    }

    @Nullable
    public ResourceLocation getRaceId() {
        return race.getRegistryName();
    }

    public CompoundTag getOrCreateTag() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public void markDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    @Override
    public String toString() {
        return race.toString();
    }
}
