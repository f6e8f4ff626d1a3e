// Stand-in for Minecraft's Holder: only what Tensura Minesura calls.
package net.minecraft.core;

public interface Holder<T> {
    public static class Reference<T> {
    }
}
