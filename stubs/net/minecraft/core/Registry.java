// Stand-in for Minecraft's Registry: a plain named map id <-> value with holders (contract 1).
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    public static final ResourceLocation ROOT_REGISTRY_NAME = ResourceLocation.withDefaultNamespace("root");

    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public Registry(ResourceLocation name) {
        this(name, null);
    }

    /** defaultId: for defaulted registries (items, blocks): get/getKey fall back to that entry. */
    public Registry(ResourceLocation name, ResourceLocation defaultId) {
        this.key = ResourceKey.createRegistryKey(name);
        this.defaultId = defaultId;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.registerEntry(id, value);
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        return register(registry, key.location(), value);
    }

    public static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        return registry.registerEntry(id, value);
    }

    /** Puts value under id (replacing an earlier one) and returns its bound holder. */
    public Holder.Reference<T> registerEntry(ResourceLocation id, T value) {
        Holder.Reference<T> ref = byId.get(id);
        if (ref == null) {
            ref = new Holder.Reference<>(ResourceKey.create(key, id));
            byId.put(id, ref);
        } else if (ref.isBound()) {
            byValue.remove(ref.value());
        }
        ref.bindValue(value);
        byValue.put(value, ref);
        return ref;
    }

    public T get(ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        if (ref != null && ref.isBound()) return ref.value();
        if (defaultId != null && byId.containsKey(defaultId)) return byId.get(defaultId).value();
        return null;
    }

    public T get(ResourceKey<T> key) {
        return key == null ? null : get(key.location());
    }

    public Optional<T> getOptional(ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        return ref != null && ref.isBound() ? Optional.of(ref.value()) : Optional.empty();
    }

    public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = value == null ? null : byValue.get(value);
        if (ref != null) return ref.key().location();
        return defaultId;
    }

    public Optional<ResourceKey<T>> getResourceKey(T value) {
        Holder.Reference<T> ref = value == null ? null : byValue.get(value);
        return ref == null ? Optional.empty() : Optional.of(ref.key());
    }

    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    public boolean containsKey(ResourceKey<T> key) {
        return byId.containsKey(key.location());
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        Holder.Reference<T> ref = byId.get(id);
        return ref != null && ref.isBound() ? Optional.of(ref) : Optional.empty();
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) {
        return getHolder(key.location());
    }

    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + this.key.location() + ": " + key.location()));
    }

    /** The registered holder of value, or a direct holder when it is not registered. */
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    public Set<Map.Entry<ResourceLocation, Holder.Reference<T>>> holderEntries() {
        return Collections.unmodifiableSet(byId.entrySet());
    }

    public Stream<Holder.Reference<T>> holders() {
        return byId.values().stream().filter(Holder.Reference::isBound);
    }

    public Stream<T> stream() {
        return holders().map(Holder.Reference::value);
    }

    /** A codec that saves an entry as its id string. */
    public com.mojang.serialization.Codec<T> byNameCodec() {
        return com.mojang.serialization.Codec.of(value -> {
            Holder.Reference<T> ref = byValue.get(value);
            // Throws on an unknown entry, unlike Minecraft, whose codec reports an error result
            // instead.
            if (ref == null) throw new IllegalArgumentException("Unknown registry element in " + key.location() + ": " + value);
            return ref.key().location().toString();
        }, data -> {
            ResourceLocation id = ResourceLocation.tryParse(String.valueOf(data));
            Holder.Reference<T> ref = id == null ? null : byId.get(id);
            if (ref == null || !ref.isBound()) throw new IllegalArgumentException("Unknown registry key in " + key.location() + ": " + data);
            return ref.value();
        });
    }

    public int size() {
        return byId.size();
    }

    @Override
    public Iterator<T> iterator() {
        return stream().iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
