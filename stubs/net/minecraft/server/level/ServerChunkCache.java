// Stand-in for Minecraft's ServerChunkCache: only what Tensura Minesura calls.
package net.minecraft.server.level;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/** Packets to watching clients: nothing is sent in this headless host. */
public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    /**
     * Empty here; Minecraft sends the packet to tracking players.
     */
    public void broadcastAndSend(Entity entity, Packet<?> packet) {
    }

    public void broadcast(Entity entity, Packet<?> packet) {
    }
}
