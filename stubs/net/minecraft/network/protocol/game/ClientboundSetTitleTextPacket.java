// Stand-in for Minecraft's ClientboundSetTitleTextPacket: only what Tensura Minesura calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetTitleTextPacket(Component text) implements Packet<ClientGamePacketListener> {
    @Override
    public String toString() {
        return "title: " + text.getString();
    }
}
