// Stand-in for Minecraft's Packet: a message from server to client (nothing is sent over a wire).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
