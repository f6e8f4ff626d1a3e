// Stand-in for Minecraft's CustomPacketPayload: only what Tensura Minesura calls.
package net.minecraft.network.protocol.common.custom;

public interface CustomPacketPayload {
    public static class Type<T> {
    }
}
