// Stand-in for Minecraft's FriendlyByteBuf: only what Tensura Minesura calls.
package net.minecraft.network;

public class FriendlyByteBuf {
}
