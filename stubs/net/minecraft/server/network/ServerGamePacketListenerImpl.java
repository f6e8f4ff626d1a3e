// Stand-in for Minecraft's ServerGamePacketListenerImpl: only what Tensura Minesura calls.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** A player's connection: packets sent to the client are kept here (nothing goes over a wire). */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final MinecraftServer server;
    private final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void send(Packet<?> packet) {
        sent.add(packet);
        Minecraft client = Minecraft.getInstance();
        if (packet instanceof ClientboundOpenScreenPacket open && client.player != null
                && client.player.getUUID().equals(player.getUUID())) {
            MenuScreens.create(open.type(), client, open.containerId(), open.title(), open.extraData(), clientMenu -> {
                player.containerMenu.setMirror(clientMenu); // the menu's slots and data reach the client before its screen opens
                player.containerMenu.broadcastChanges();
            });
        }
    }

    /** The client closes its screen of that menu, as the game's close-container packet does. */
    public void closeMenu(int containerId) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || !client.player.getUUID().equals(player.getUUID())
                || client.player.containerMenu == client.player.inventoryMenu || client.player.containerMenu.containerId != containerId) return;
        client.player.containerMenu = client.player.inventoryMenu;
        if (client.screen instanceof net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<?>) client.setScreen(null);
    }

    /** Moves the player within its level to the position and rotation. */
    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.moveTo(x, y, z, yRot, xRot);
    }

    /** Every packet sent so far, oldest first. */
    public List<Packet<?>> getSentPackets() {
        return sent;
    }
}
