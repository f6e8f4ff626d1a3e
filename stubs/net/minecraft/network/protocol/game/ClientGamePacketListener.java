// Stand-in for Minecraft's ClientGamePacketListener: the client side that game packets are for (no client listens here).
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
