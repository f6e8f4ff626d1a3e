// Stand-in for Architectury's RegistrySupplier: only what Tensura Minesura calls.
package dev.architectury.registry.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

/** A registered entry: its id and the object created for it. */
public class RegistrySupplier<T> implements Supplier<T> {
    private final ResourceLocation id;
    private final T value;

    public RegistrySupplier(ResourceLocation id, T value) {
        this.id = id;
        this.value = value;
    }

    public ResourceLocation getId() {
        return id;
    }

    public boolean isPresent() {
        return value != null;
    }

    @Override
    public T get() {
        return value;
    }
}
