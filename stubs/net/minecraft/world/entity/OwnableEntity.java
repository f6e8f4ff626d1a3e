// Stand-in for Minecraft's OwnableEntity: only what Tensura Minesura calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** An entity with an owner, known by UUID and looked up in its level. */
public interface OwnableEntity {
    UUID getOwnerUUID();

    Level level();

    /** The owner, found by UUID among the level's entities (players only on the client side). */
    default Entity getOwner() {
        UUID uuid = this.getOwnerUUID();
        if (uuid == null || this.level() == null) {
            return null;
        }
        if (this.level() instanceof ServerLevel serverLevel) {
            return serverLevel.getEntity(uuid);
        }
        return this.level().getPlayerByUUID(uuid);
    }
}
