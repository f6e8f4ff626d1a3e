// Stand-in for Minecraft's RegistryFriendlyByteBuf: only what Tensura Minesura calls.
package net.minecraft.network;

public class RegistryFriendlyByteBuf {
}
