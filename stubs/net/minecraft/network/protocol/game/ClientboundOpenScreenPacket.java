// Stand-in for Minecraft's ClientboundOpenScreenPacket: the server opened a menu; the client opens its screen.
package net.minecraft.network.protocol.game;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.inventory.MenuType;

/** The window id, menu type and title, with the extra data NeoForge sends along for the client's menu (or null). */
public record ClientboundOpenScreenPacket(int containerId, MenuType<?> type, Component title, RegistryFriendlyByteBuf extraData)
        implements Packet<ClientGamePacketListener> {
}
