// Stand-in for Minecraft's ClientboundSetSubtitleTextPacket: only what Tensura Minesura calls.
package net.minecraft.network.protocol.game;

public class ClientboundSetSubtitleTextPacket {
}
