/*
 * Runs duels in memory: a challenge is stored per target with an expiry tick, accepting it checks
 * both players and the arena and starts a session, and a session ends through death, forfeit,
 * logout or a player dropping off the player list. activeSessions holds each session under both
 * players' ids, so lookups work from either side and removals must clear both. tick, called once
 * per server tick, drops expired challenges and refreshes each session's two health bars and their
 * spectators. Arena data is read from DuelData on each use, so an arena edited or deleted mid-duel
 * is seen at the next lookup.
 */
package com.daltario.tensura_minesura.feature.duel;

import com.daltario.tensura_minesura.registry.effect.ModEffects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class DuelManager {

    /**
     * 1200 ticks, about one minute at the normal 20 ticks per second; the immunity below lasts the
     * same.
     */
    private static final int CHALLENGE_TIMEOUT_TICKS = 600 * 2;
    private static final int POST_DUEL_IMMUNITY_TICKS = 600 * 2;
    /**
     * Blocks added around the arena's view bounds; players inside that box see both health bars.
     */
    private static final double SPECTATOR_VIEW_MARGIN = 40.0;

    private DuelManager() {
    }

    public record PendingChallenge(UUID challenger, String arenaName, int expiresAtTick) {
    }

    /**
     * Keyed by the challenged player, so each target holds at most one challenge and a newer one
     * replaces the older.
     */
    private static final Map<UUID, PendingChallenge> pendingChallenges = new HashMap<>();
    private static final Map<UUID, DuelSession> activeSessions = new HashMap<>();

    public static boolean isInDuel(UUID player) {
        return activeSessions.containsKey(player);
    }

    public static DuelSession getSession(UUID player) {
        return activeSessions.get(player);
    }

    /**
     * Performs no checks on the arena or on either player's duel state; those wait for
     * acceptChallenge. Example: sent at server tick 5000, the challenge expires at 6200.
     */
    public static void challenge(ServerPlayer challenger, ServerPlayer target, String arenaName) {
        // Expiry is measured on the server clock, the same one tick() checks against
        pendingChallenges.put(target.getUUID(), new PendingChallenge(
                challenger.getUUID(),
                arenaName,
                challenger.server.getTickCount() + CHALLENGE_TIMEOUT_TICKS
        ));
        target.sendSystemMessage(Component.literal("§6[Duel] §e"
                + challenger.getGameProfile().getName()
                + " §fhas challenged you to a duel in arena §e" + arenaName
                + "§f. Type §a/duel accept §fto accept, or §c/duel deny§f."));
        challenger.sendSystemMessage(Component.literal("§6[Duel] §fChallenge sent to §e"
                + target.getGameProfile().getName() + "§f."));
    }

    public static boolean hasPendingChallenge(UUID target) {
        return pendingChallenges.containsKey(target);
    }

    public static void denyChallenge(ServerPlayer target) {
        // Removing before anything else means a deny with nothing pending does nothing, and an
        // expired challenge can also be denied.
        PendingChallenge challenge = pendingChallenges.remove(target.getUUID());
        if (challenge == null) return;
        target.sendSystemMessage(Component.literal("§6[Duel] §fChallenge denied."));
        MinecraftServer server = target.getServer();
        if (server != null) {
            ServerPlayer challenger = server.getPlayerList().getPlayer(challenge.challenger());
            if (challenger != null) {
                challenger.sendSystemMessage(Component.literal("§6[Duel] §e"
                        + target.getGameProfile().getName() + " §fdenied your challenge."));
            }
        }
    }

    /**
     * Returns null when the duel starts, otherwise a message saying why not. The challenge is
     * removed first, so any failure below uses it up.
     */
    public static String acceptChallenge(ServerPlayer target, DuelData data) {
        PendingChallenge challenge = pendingChallenges.remove(target.getUUID());
        if (challenge == null) return "You have no pending duel challenge.";
        // Strictly greater, so a challenge made at 5000 can still be accepted at 6200 and is
        // expired from 6201; tick uses the same test and usually removes it first, giving the
        // no-pending message instead.
        if (target.server.getTickCount() > challenge.expiresAtTick()) return "That challenge has expired.";
        MinecraftServer server = target.getServer();
        if (server == null) return "Server unavailable.";
        ServerPlayer challenger = server.getPlayerList().getPlayer(challenge.challenger());
        if (challenger == null) return "The challenger is no longer online.";
        if (isInDuel(challenger.getUUID())) return challenger.getGameProfile().getName() + " is already in a duel.";
        if (isInDuel(target.getUUID())) return "You are already in a duel.";
        DuelArena arena = data.arenas.get(challenge.arenaName());
        if (arena == null) return "Arena \"" + challenge.arenaName() + "\" no longer exists.";
        if (!arena.isFullyConfigured()) return "Arena \"" + arena.name + "\" is not fully configured yet.";
        startDuel(challenger, target, arena, server);
        return null;
    }

    /**
     * p1 is the challenger and gets spawn1 and bar1. acceptChallenge only calls this after
     * isFullyConfigured passes.
     */
    private static void startDuel(ServerPlayer p1, ServerPlayer p2, DuelArena arena, MinecraftServer server) {
        ServerLevel level = server.getLevel(arena.dimension);
        // Falls back to the overworld when the arena's dimension is not loaded.
        if (level == null) level = server.overworld();

        // Adding 0.5 centres the player on the block; facing is kept.
        p1.teleportTo(level, arena.spawn1.getX() + 0.5, arena.spawn1.getY(), arena.spawn1.getZ() + 0.5,
                p1.getYRot(), p1.getXRot());
        p2.teleportTo(level, arena.spawn2.getX() + 0.5, arena.spawn2.getY(), arena.spawn2.getZ() + 0.5,
                p2.getYRot(), p2.getXRot());

        DuelSession session = new DuelSession(p1, p2, arena.name);
        activeSessions.put(p1.getUUID(), session);
        activeSessions.put(p2.getUUID(), session);

        p1.sendSystemMessage(Component.literal("§c§lDUEL START! §fFight §e"
                + p2.getGameProfile().getName() + "§f!"));
        p2.sendSystemMessage(Component.literal("§c§lDUEL START! §fFight §e"
                + p1.getGameProfile().getName() + "§f!"));
    }

    public static void endDuel(DuelSession session, UUID loser, MinecraftServer server, DuelData data) {
        // Whoever the loser faces is the winner; in a forfeit the forfeiter is the loser.
        UUID winnerId = session.other(loser);

        // Both keys are cleared before any teleport so the session is gone even if a player is
        // offline.
        activeSessions.remove(session.player1);
        activeSessions.remove(session.player2);
        // Hides both bars from everyone, duelists and spectators alike.
        session.removeAllViewers();

        ServerPlayer loserPlayer = server.getPlayerList().getPlayer(loser);
        ServerPlayer winnerPlayer = server.getPlayerList().getPlayer(winnerId);

        if (loserPlayer != null) {
            loserPlayer.setHealth(loserPlayer.getMaxHealth());
            DuelArena arena = data.arenas.get(session.arenaName);
            // When the arena was deleted during the duel, the loser goes to the overworld's shared
            // spawn, centred on the block.
            ServerLevel safeLevel = arena != null ? arena.safeZoneLevel(server) : server.overworld();
            Vec3 pos = arena != null ? arena.randomSafeZonePoint(server)
                    : new Vec3(server.overworld().getSharedSpawnPos().getX() + 0.5,
                    server.overworld().getSharedSpawnPos().getY(),
                    server.overworld().getSharedSpawnPos().getZ() + 0.5);
            loserPlayer.teleportTo(safeLevel, pos.x, pos.y, pos.z, loserPlayer.getYRot(), loserPlayer.getXRot());
            loserPlayer.sendSystemMessage(Component.literal(
                    "§c§lYou lost the duel.§f You've been moved to the safe zone."));
            grantPostDuelImmunity(loserPlayer);
        }
        if (winnerPlayer != null) {
            winnerPlayer.sendSystemMessage(Component.literal("§a§lYou won the duel!"));
            grantPostDuelImmunity(winnerPlayer);
        }
    }

    private static void grantPostDuelImmunity(ServerPlayer player) {
        // Amplifier 0, not ambient, particles and icon shown; while it lasts, DuelEvents sets all
        // incoming damage to zero.
        player.addEffect(new MobEffectInstance(ModEffects.DAMAGE_IMMUNITY, POST_DUEL_IMMUNITY_TICKS, 0,
                false, true, true));
    }

    public static void forfeit(ServerPlayer player) {
        DuelSession session = activeSessions.get(player.getUUID());
        if (session == null) {
            player.sendSystemMessage(Component.literal("§6[Duel] §fYou're not in a duel."));
            return;
        }
        MinecraftServer server = player.getServer();
        if (server == null) return;
        endDuel(session, player.getUUID(), server, DuelData.get(server.overworld()));
    }

    public static void tick(MinecraftServer server) {
        // Runs even when no duel is active, so expired challenges never linger past the next tick.
        pendingChallenges.entrySet().removeIf(e -> server.getTickCount() > e.getValue().expiresAtTick());

        if (activeSessions.isEmpty()) return;
        DuelData data = DuelData.get(server.overworld());

        // Each session is stored under both players' ids; only process it once
        HashSet<DuelSession> seen = new HashSet<>();
        // Iterate a copy, since endDuel removes entries from activeSessions
        Iterator<DuelSession> it = new ArrayList<>(activeSessions.values()).iterator();
        while (it.hasNext()) {
            DuelSession session = it.next();
            if (!seen.add(session)) continue;

            ServerPlayer p1 = server.getPlayerList().getPlayer(session.player1);
            ServerPlayer p2 = server.getPlayerList().getPlayer(session.player2);
            // A player missing from the player list loses; if both are gone, player1 is counted as
            // the loser.
            if (p1 == null || p2 == null) {
                UUID loser = p1 == null ? session.player1 : session.player2;
                endDuel(session, loser, server, data);
                continue;
            }

            updateBar(session.bar1, p1);
            updateBar(session.bar2, p2);

            DuelArena arena = data.arenas.get(session.arenaName);
            AABB viewBounds = arena != null ? arena.viewBounds(SPECTATOR_VIEW_MARGIN) : null;
            if (viewBounds != null) {
                // Both bars use player1's level; players in any other level are taken off.
                updateSpectators(session.bar1, p1.level(), viewBounds);
                updateSpectators(session.bar2, p1.level(), viewBounds);
            }
        }
    }

    private static void updateBar(ServerBossEvent bar, ServerPlayer player) {
        // Example: 15 of 20 health gives 0.75; a non-positive max avoids division and shows an
        // empty bar; the clamp keeps progress within 0 to 1.
        float ratio = player.getMaxHealth() <= 0 ? 0 : player.getHealth() / player.getMaxHealth();
        bar.setProgress(Math.max(0f, Math.min(1f, ratio)));
        bar.setName(Component.literal(
                player.getGameProfile().getName() + " §7("
                        + Math.max(0, Math.round(player.getHealth())) + "/"
                        + Math.round(player.getMaxHealth()) + " HP)"
        ));
        // Each duelist always sees their own bar, even outside the view bounds.
        if (!bar.getPlayers().contains(player)) bar.addPlayer(player);
    }

    private static void updateSpectators(ServerBossEvent bar, Level level, AABB viewBounds) {
        HashSet<UUID> onlineIds = new HashSet<>();
        for (ServerPlayer p : level.getServer().getPlayerList().getPlayers()) {
            onlineIds.add(p.getUUID());
        }

        // Copied first because removePlayer changes the set being walked; drops viewers who have
        // left the server.
        for (ServerPlayer viewer : new ArrayList<>(bar.getPlayers())) {
            if (!onlineIds.contains(viewer.getUUID())) {
                bar.removePlayer(viewer);
            }
        }

        for (ServerPlayer p : level.getServer().getPlayerList().getPlayers()) {
            // Levels are compared by reference, so players in any other dimension lose the bar.
            if (p.level() != level) {
                if (bar.getPlayers().contains(p)) bar.removePlayer(p);
                continue;
            }
            // Anyone in any duel and in this level keeps the bar regardless of position, as does
            // everyone inside the bounds.
            boolean shouldSee = viewBounds.contains(p.getX(), p.getY(), p.getZ()) || isInDuel(p.getUUID());
            boolean sees = bar.getPlayers().contains(p);
            if (shouldSee && !sees) {
                bar.addPlayer(p);
            } else if (!shouldSee && sees) {
                bar.removePlayer(p);
            }
        }
    }

    public static void onPlayerLogout(ServerPlayer player, MinecraftServer server) {
        // Only the challenge aimed at this player is dropped; ones they sent stay until expiry,
        // and accepting them then fails because the challenger is offline.
        pendingChallenges.remove(player.getUUID());
        DuelSession session = activeSessions.get(player.getUUID());
        if (session != null) {
            // Logging out mid-duel counts as a loss for the leaving player.
            endDuel(session, player.getUUID(), server, DuelData.get(server.overworld()));
        }
    }
}
