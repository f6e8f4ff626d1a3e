// Stand-in for Minecraft's ClientboundSetTitlesAnimationPacket: only what Tensura Minesura calls.
package net.minecraft.network.protocol.game;

public class ClientboundSetTitlesAnimationPacket {
}
