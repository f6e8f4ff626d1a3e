// Stand-in for Minecraft's DataComponentMap: an immutable typed map of data components.
package net.minecraft.core.component;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class DataComponentMap {
    public static final DataComponentMap EMPTY = new DataComponentMap(Map.of());

    private final Map<DataComponentType<?>, Object> map;

    private DataComponentMap(Map<DataComponentType<?>, Object> map) {
        this.map = map;
    }

    public static Builder builder() {
        return new Builder();
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) map.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v != null ? v : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return map.containsKey(type);
    }

    public Set<DataComponentType<?>> keySet() {
        return Collections.unmodifiableSet(map.keySet());
    }

    public int size() {
        return map.size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public static final class Builder {
        private final Map<DataComponentType<?>, Object> map = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) {
            if (value == null) map.remove(type);
            else map.put(type, value);
            return this;
        }

        public Builder addAll(DataComponentMap other) {
            map.putAll(other.map);
            return this;
        }

        public DataComponentMap build() {
            return map.isEmpty() ? EMPTY : new DataComponentMap(new LinkedHashMap<>(map));
        }
    }
}
