// Stand-in for Minecraft's ClientPacketListener: only what Tensura Minesura calls.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * The client's connection: keeps the online player list; commands typed on the client are
 * handed to {@link #commandSender} (set by whoever links the client to the server).
 */
public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> playerInfos = new LinkedHashMap<>();
    public Consumer<String> commandSender = command -> { };

    public void addPlayer(GameProfile profile) {
        playerInfos.put(profile.getId(), new PlayerInfo(profile));
    }

    public void removePlayer(UUID id) {
        playerInfos.remove(id);
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        return playerInfos.get(id);
    }

    public Collection<PlayerInfo> getOnlinePlayers() {
        return Collections.unmodifiableCollection(playerInfos.values());
    }

    /** Sends a command (without the leading slash) to the server. */
    public void sendUnsignedCommand(String command) {
        commandSender.accept(command);
    }
}
