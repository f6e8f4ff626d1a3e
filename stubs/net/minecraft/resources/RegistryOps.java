// Stand-in for Minecraft's RegistryOps: a DynamicOps that also knows the registries.
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;
import net.minecraft.core.HolderLookup;

public class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;
    private final HolderLookup.Provider lookupProvider;

    private RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider lookupProvider) {
        this.delegate = delegate;
        this.lookupProvider = lookupProvider;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider lookupProvider) {
        return new RegistryOps<>(delegate, lookupProvider);
    }

    /**
     * Minecraft's RegistryOps has no such accessor, since it wraps the provider in a registry-info
     * lookup and reads registries through that.
     */
    public HolderLookup.Provider lookupProvider() {
        return lookupProvider;
    }

    @Override
    public Object toJava(T value) {
        return delegate.toJava(value);
    }

    @Override
    public T fromJava(Object value) {
        return delegate.fromJava(value);
    }
}
