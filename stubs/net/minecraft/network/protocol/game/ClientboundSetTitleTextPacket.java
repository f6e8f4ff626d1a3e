// Stand-in for Minecraft's ClientboundSetTitleTextPacket: only what Tensura Minesura calls.
package net.minecraft.network.protocol.game;

public class ClientboundSetTitleTextPacket {
}
