// Stand-in for Minecraft's SynchedEntityData: an entity's synced values kept in a map.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps an entity's synced values in a map by accessor id, filled through Builder.
 */
public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final SyncedDataHolder holder;
    private final Map<Integer, Object> values;

    private SynchedEntityData(SyncedDataHolder holder, Map<Integer, Object> values) {
        this.holder = holder;
        this.values = values;
    }

    /** A fresh accessor (ids are unique across all classes here). */
    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        // Ids come from one counter shared by all owners, so owner is ignored; Minecraft numbers
        // ids per entity class, after its superclasses'.
        return serializer.createAccessor(NEXT_ID.getAndIncrement());
    }

    public boolean has(EntityDataAccessor<?> accessor) {
        return values.containsKey(accessor.id());
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.id())) throw new IllegalArgumentException("Data value id not defined: " + accessor.id());
        return (T) values.get(accessor.id());
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        set(accessor, value, false);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        T old = get(accessor);
        if (force || !Objects.equals(old, value)) {
            values.put(accessor.id(), accessor.serializer().copy(value));
            if (holder != null) holder.onSyncedDataUpdated(accessor);
        }
    }

    public static class Builder {
        private final SyncedDataHolder holder;
        private final Map<Integer, Object> values = new HashMap<>();

        public Builder(SyncedDataHolder holder) {
            this.holder = holder;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.containsKey(accessor.id())) throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            values.put(accessor.id(), accessor.serializer().copy(value));
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(holder, values);
        }
    }
}
