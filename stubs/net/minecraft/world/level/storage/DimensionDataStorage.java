// Stand-in for Minecraft's DimensionDataStorage: only what Tensura Minesura calls.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Saved data by name, kept in memory. save() writes every dirty entry to its tag (kept here too);
 * an entry asked for while only its tag is known is read back through the factory's deserializer.
 */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> written = new HashMap<>();
    private final HolderLookup.Provider registries;

    public DimensionDataStorage() {
        this(RegistryAccess.BUILT_IN);
    }

    public DimensionDataStorage(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            set(name, data);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            CompoundTag tag = written.get(name);
            if (tag != null) {
                data = factory.deserializer().apply(tag.getCompound("data"), registries);
                cache.put(name, data);
            }
        }
        return (T) data;
    }

    public void set(String name, SavedData data) {
        cache.put(name, data);
    }

    /** Writes every dirty entry ({"data": ...}) and clears its dirty mark. */
    public void save() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            SavedData data = e.getValue();
            if (data.isDirty()) {
                CompoundTag root = new CompoundTag();
                root.put("data", data.save(new CompoundTag(), registries));
                written.put(e.getKey(), root);
                data.setDirty(false);
            }
        }
    }

    /** The tag last written for name, or null. */
    public CompoundTag getWritten(String name) {
        return written.get(name);
    }

    /** Forgets the live objects; the next lookup reads them back from what save() wrote. */
    public void clearCache() {
        cache.clear();
    }
}
