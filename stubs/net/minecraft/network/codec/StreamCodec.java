// Stand-in for Minecraft's StreamCodec: only what Tensura Minesura calls.
package net.minecraft.network.codec;

public interface StreamCodec<T, U> {
}
