// Stand-in for Minecraft's ClientboundPlayerInfoRemovePacket: only what Tensura Minesura calls.
package net.minecraft.network.protocol.game;

public class ClientboundPlayerInfoRemovePacket {
}
