// Stand-in for Minecraft's ClientboundAnimatePacket: only what Tensura Minesura calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/**
 * Keeps the Entity itself, where Minecraft's packet keeps only its id.
 */
public class ClientboundAnimatePacket implements Packet<ClientGamePacketListener> {
    private final Entity entity;
    private final int action;

    public ClientboundAnimatePacket(Entity entity, int action) {
        this.entity = entity;
        this.action = action;
    }

    public Entity getEntity() {
        return entity;
    }

    public int getAction() {
        return action;
    }
}
