// Stand-in for Minecraft's ClientLevel: only what Tensura Minesura calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * The client's copy of a level. The client is in the server's process, so what the server syncs to clients
 * (players in the level, their effects, skills and race) is read from the server's copies.
 */
public class ClientLevel extends Level {
    private final List<ParticleOptions> particles = new ArrayList<>();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    /** The sky colour at a position: the plain daytime sky. */
    public Vec3 getSkyColor(Vec3 pos, float partialTick) {
        return new Vec3(0x78 / 255.0, 0xA7 / 255.0, 0xFF / 255.0);
    }

    /** Keeps the particle (nothing is drawn headless). */
    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        particles.add(particle);
    }

    /** The particles added to this level so far, oldest first. */
    public List<ParticleOptions> getParticles() {
        return Collections.unmodifiableList(particles);
    }

    /** The players the client sees here: those of the server's level of this dimension. */
    @Override
    public List<? extends Player> players() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerLevel level = server == null ? null : server.getLevel(dimension());
        return level == null ? List.of() : level.players();
    }

    /** The server's copy of an entity the client sees (same UUID), or null if the server has none. */
    public static Entity serverCopy(Entity clientEntity) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return null;
        Entity player = server.getPlayerList().getPlayer(clientEntity.getUUID());
        if (player != null) return player;
        for (ServerLevel level : server.getAllLevels()) {
            Entity e = level.getEntity(clientEntity.getUUID());
            if (e != null) return e;
        }
        return null;
    }
}
