// Stand-in for Minecraft's ClientboundAnimatePacket: only what Tensura Minesura calls.
package net.minecraft.network.protocol.game;

public class ClientboundAnimatePacket {
}
