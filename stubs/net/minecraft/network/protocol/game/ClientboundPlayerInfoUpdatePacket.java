// Stand-in for Minecraft's ClientboundPlayerInfoUpdatePacket: only what Tensura Minesura calls.
package net.minecraft.network.protocol.game;

public class ClientboundPlayerInfoUpdatePacket {
}
