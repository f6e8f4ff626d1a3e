// Stand-in helper for Tensura Reincarnated's registries (not a Tensura class): registers its objects at once.
package io.github.manasmods.tensura.registry;

import dev.architectury.registry.registries.RegistrySupplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

public final class TensuraRegistration {
    public static final String MOD_ID = "tensura";

    private TensuraRegistration() {
    }

    public static ResourceLocation id(String name) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, name);
    }

    /** Registers value under tensura:name and returns its supplier. */
    public static <R, T extends R> RegistrySupplier<T> register(Registry<R> registry, String name, T value) {
        ResourceLocation id = id(name);
        Registry.register(registry, id, value);
        // Holds value directly, unlike Architectury's registrar-backed suppliers.
        return new RegistrySupplier<>(id, value);
    }
}
