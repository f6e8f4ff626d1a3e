// Stand-in for Minecraft's TagKey: registry + id; membership kept in a simple map per tag (empty by default).
package net.minecraft.tags;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Map<TagKey<?>, Set<ResourceLocation>> MEMBERS = new ConcurrentHashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /** Ids of the entries in this tag (a live, initially empty set). */
    public Set<ResourceLocation> members() {
        return MEMBERS.computeIfAbsent(this, k -> ConcurrentHashMap.newKeySet());
    }

    public void add(Collection<ResourceLocation> ids) {
        members().addAll(ids);
    }

    public boolean contains(ResourceLocation id) {
        Set<ResourceLocation> m = MEMBERS.get(this);
        return id != null && m != null && m.contains(id);
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.location() + " / " + location + "]";
    }
}
