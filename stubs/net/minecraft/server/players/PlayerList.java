// Stand-in for Minecraft's PlayerList: only what Tensura Minesura calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** The players on the server, in join order; joining, leaving and respawning go through here. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final java.util.Map<UUID, Integer> ops = new java.util.HashMap<>();
    /** What the game keeps in its player files: the players who left, with all their data, by profile id. */
    private final java.util.Map<UUID, ServerPlayer> playerFiles = new java.util.HashMap<>();
    private final java.util.Map<UUID, net.minecraft.server.PlayerAdvancements> advancements = new java.util.HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> getPlayers() {
        return Collections.unmodifiableList(new ArrayList<>(players));
    }

    public int getPlayerCount() {
        return players.size();
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) {
            if (p.getUUID().equals(id)) {
                return p;
            }
        }
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) {
            if (p.getGameProfile().getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    public String[] getPlayerNamesArray() {
        String[] names = new String[players.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = players.get(i).getGameProfile().getName();
        }
        return names;
    }

    /** Makes the profile an operator (permission level 4). */
    public void op(GameProfile profile) {
        ops.put(profile.getId(), 4);
    }

    public void deop(GameProfile profile) {
        ops.remove(profile.getId());
    }

    public boolean isOp(GameProfile profile) {
        return ops.containsKey(profile.getId());
    }

    /** Operator permission level of the profile (0 when not an operator). */
    public int getOpLevel(GameProfile profile) {
        return ops.getOrDefault(profile.getId(), 0);
    }

    /** Sends the message to every player (chat, or the action bar when overlay). */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer p : getPlayers()) {
            p.sendSystemMessage(message, overlay);
        }
    }

    /** The player for a joining profile: as it left last time (its player file), else a new one at the world spawn. */
    public ServerPlayer getPlayerForLogin(GameProfile profile) {
        ServerPlayer known = playerFiles.remove(profile.getId());
        if (known != null) {
            return known;
        }
        ServerPlayer fresh = new ServerPlayer(server, server.overworld(), profile);
        BlockPos spawn = server.overworld().getSharedSpawnPos();
        fresh.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        return fresh;
    }

    public net.minecraft.server.PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
        net.minecraft.server.PlayerAdvancements done = advancements.computeIfAbsent(player.getUUID(), id -> new net.minecraft.server.PlayerAdvancements());
        done.setPlayer(player);
        return done;
    }

    /** A player joins: listed, remembered by the profile cache, put into its level, PlayerLoggedInEvent. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        server.getProfileCache().add(player.getGameProfile());
        Level level = player.level();
        if (level != null && level.getEntity(player.getId()) == null) {
            level.addFreshEntity(player);
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** A player leaves: PlayerLoggedOutEvent, then out of its level and of this list, kept for its next login. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        Level level = player.level();
        if (level != null) {
            level.removeEntity(player);
        }
        players.remove(player);
        playerFiles.put(player.getUUID(), player);
    }

    /**
     * A new player object replaces a dead one (or one leaving the End): made at the respawn point (beside
     * its bed; a point that is not forced is forgotten once its bed is gone) or else the overworld's shared
     * spawn, filled from the old one by restoreFrom, with full health after a death, put into its level
     * and this list in the old one's place, then PlayerRespawnEvent.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean keepAllPlayerData) {
        int index = players.indexOf(old);
        players.remove(old);
        if (old.level() != null) {
            old.level().removeEntity(old);
        }
        ResourceKey<Level> dim = old.getRespawnDimension();
        ServerLevel level = dim == null ? null : server.getLevel(dim);
        BlockPos point = level == null ? null : old.getRespawnPosition();
        Vec3 at = null;
        boolean bedLost = false;
        if (point != null && level.getBlockState(point).getBlock() instanceof BedBlock) {
            at = BedBlock.findStandUpPosition(level, point).orElse(null);
        } else if (point != null && old.isRespawnForced()) {
            at = new Vec3(point.getX() + 0.5, point.getY(), point.getZ() + 0.5);
        } else if (point != null) {
            old.setRespawnPosition(null, null, 0.0F, false, false);
            bedLost = true;
        }
        if (at == null) {
            level = server.overworld();
            BlockPos spawn = level.getSharedSpawnPos();
            at = new Vec3(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        }
        ServerPlayer fresh = new ServerPlayer(server, level, old.getGameProfile());
        fresh.restoreFrom(old, keepAllPlayerData);
        if (!keepAllPlayerData) {
            fresh.setHealth(fresh.getMaxHealth());
        }
        fresh.moveTo(at.x, at.y, at.z, 0.0F, 0.0F);
        level.addFreshEntity(fresh);
        if (bedLost) {
            fresh.sendSystemMessage(Component.translatable("block.minecraft.spawn.not_valid"));
        }
        players.add(index < 0 ? players.size() : index, fresh);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, keepAllPlayerData));
        return fresh;
    }
}
