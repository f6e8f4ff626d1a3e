// Stand-in for Minecraft's SavedData: only what Tensura Minesura calls.
package net.minecraft.world.level.saveddata;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.datafix.DataFixTypes;

/** Data kept by a level's DimensionDataStorage; setDirty marks it to be written on the next save. */
public class SavedData {
    private boolean dirty;

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        return tag;
    }

    public void setDirty() {
        setDirty(true);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    public static record Factory<T extends SavedData>(Supplier<T> constructor,
                                                      BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer,
                                                      DataFixTypes type) {
    }
}
