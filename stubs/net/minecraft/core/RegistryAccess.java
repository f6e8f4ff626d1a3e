// Stand-in for Minecraft's RegistryAccess: a view of BuiltInRegistries (every registry lives there).
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    /** The one registry access of this stand-in host: every registry of BuiltInRegistries. */
    RegistryAccess BUILT_IN = new RegistryAccess() {
    };

    @SuppressWarnings("unchecked")
    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        // Here a key with no registry creates and returns an empty one instead of throwing as
        // Minecraft's registryOrThrow does, so registry() below never gives an empty Optional.
        return (Registry<E>) BuiltInRegistries.registry(key.location());
    }

    default <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
        return Optional.of(registryOrThrow(key));
    }

    @Override
    default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
        Registry<T> reg = registryOrThrow(registryKey);
        return Optional.of(new HolderLookup.RegistryLookup<T>() {
            @Override
            public ResourceKey<? extends Registry<? extends T>> key() {
                return registryKey;
            }

            @Override
            public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
                return reg.getHolder(key);
            }
        });
    }
}
