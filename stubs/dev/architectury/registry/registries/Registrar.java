// Stand-in for Architectury's Registrar: registers entries at once into a named registry.
package dev.architectury.registry.registries;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Registrar<T> {
    private final ResourceLocation registryName;

    public Registrar(ResourceLocation registryName) {
        this.registryName = registryName;
    }

    public ResourceLocation key() {
        return registryName;
    }

    public Registry<T> registry() {
        return BuiltInRegistries.registry(registryName);
    }

    /** Creates the entry now, puts it into the registry and returns its supplier. */
    public <E extends T> RegistrySupplier<E> register(ResourceLocation id, Supplier<E> supplier) {
        // The entry is created and registered at once, while Architectury on NeoForge defers both
        // until the registry event.
        E value = supplier.get();
        Registry.register(registry(), id, value);
        return new RegistrySupplier<>(id, value);
    }

    public T get(ResourceLocation id) {
        return registry().get(id);
    }

    public ResourceLocation getId(T value) {
        return registry().getKey(value);
    }
}
