// Stand-in for Minecraft's HolderLookup: only what Tensura Minesura calls.
package net.minecraft.core;

public interface HolderLookup {
    public static interface Provider {
    }
    public static interface RegistryLookup<T> {
    }
}
