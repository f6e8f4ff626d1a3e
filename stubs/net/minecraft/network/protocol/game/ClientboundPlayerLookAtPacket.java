// Stand-in for Minecraft's ClientboundPlayerLookAtPacket: only what Tensura Minesura calls.
package net.minecraft.network.protocol.game;

public class ClientboundPlayerLookAtPacket {
}
