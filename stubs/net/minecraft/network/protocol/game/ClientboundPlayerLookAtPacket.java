// Stand-in for Minecraft's ClientboundPlayerLookAtPacket: only what Tensura Minesura calls.
package net.minecraft.network.protocol.game;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.network.protocol.Packet;

public record ClientboundPlayerLookAtPacket(EntityAnchorArgument.Anchor fromAnchor, double x, double y, double z)
        implements Packet<ClientGamePacketListener> {
}
