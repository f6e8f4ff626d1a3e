// Stand-in for Minecraft's ClientboundPlayerInfoUpdatePacket: only what Tensura Minesura calls.
package net.minecraft.network.protocol.game;

import java.util.Collection;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/**
 * Keeps the players themselves, where Minecraft's packet keeps an action set and per-player
 * entries.
 */
public class ClientboundPlayerInfoUpdatePacket implements Packet<ClientGamePacketListener> {
    private final List<ServerPlayer> players;

    public ClientboundPlayerInfoUpdatePacket(Collection<ServerPlayer> players) {
        this.players = List.copyOf(players);
    }

    public static ClientboundPlayerInfoUpdatePacket createPlayerInitializing(Collection<ServerPlayer> players) {
        return new ClientboundPlayerInfoUpdatePacket(players);
    }

    public List<ServerPlayer> players() {
        return players;
    }
}
