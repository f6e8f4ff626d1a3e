// Stand-in for NeoForge's PacketDistributor: only what Tensura Minesura calls.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Sends payloads within the one process: each goes through its StreamCodec and then to its handler.
 * To the server: context player = the ServerPlayer of the local client's account (found through
 * ServerLifecycleHooks' current server). To a client: only the local client
 * (Minecraft.getInstance()) exists, so a payload reaches a handler when the target is the local player.
 */
public class PacketDistributor {
    /** Payloads the client sent while handling an input or a server's payload, delivered once the handler is done. */
    private static final java.util.ArrayDeque<Runnable> AFTER_INPUT = new java.util.ArrayDeque<>();
    private static int inputDepth;

    /**
     * The client handles one input (a click, a key, typed text, a server's payload): what it sends to the server meanwhile
     * reaches the server after the handler has returned, in order, as over a real connection.
     */
    public static boolean clientInput(java.util.function.BooleanSupplier handler) {
        inputDepth++;
        try {
            return handler.getAsBoolean();
        } finally {
            if (--inputDepth == 0) {
                while (!AFTER_INPUT.isEmpty()) AFTER_INPUT.poll().run();
            }
        }
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer sender = serverPlayerOf(Minecraft.getInstance().player);
        if (sender == null) throw new IllegalStateException("No server player for the local client to send " + payload.type().id());
        Runnable delivery = () -> {
            NetworkRegistry.deliver(payload, NetworkRegistry.Direction.TO_SERVER, sender, sender.registryAccess());
            for (CustomPacketPayload p : payloads) {
                NetworkRegistry.deliver(p, NetworkRegistry.Direction.TO_SERVER, sender, sender.registryAccess());
            }
        };
        if (inputDepth > 0) AFTER_INPUT.add(delivery);
        else delivery.run();
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player local = Minecraft.getInstance().player;
        if (local == null || !sameAccount(local, player)) return;
        clientInput(() -> { // what the client sends while handling these reaches the server after it
            NetworkRegistry.deliver(payload, NetworkRegistry.Direction.TO_CLIENT, local, player.registryAccess());
            for (CustomPacketPayload p : payloads) {
                NetworkRegistry.deliver(p, NetworkRegistry.Direction.TO_CLIENT, local, player.registryAccess());
            }
            return true;
        });
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            sendToPlayer(player, payload, payloads);
        }
    }

    /** To the entity itself (if a player) and to the players in its level (who would be tracking it). */
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = entity.getServer();
        if (server == null) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player == entity || player.level() == entity.level()) {
                sendToPlayer(player, payload, payloads);
            }
        }
    }

    private static ServerPlayer serverPlayerOf(Player clientPlayer) {
        if (clientPlayer == null) return null;
        if (clientPlayer instanceof ServerPlayer sp) return sp;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return null;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (sameAccount(clientPlayer, player)) return player;
        }
        return null;
    }

    /** The client's player and a server player stand for the same account when their profiles have one id. */
    private static boolean sameAccount(Player a, Player b) {
        return a.getGameProfile().getId().equals(b.getGameProfile().getId());
    }
}
