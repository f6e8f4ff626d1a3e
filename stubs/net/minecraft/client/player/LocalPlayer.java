// Stand-in for Minecraft's LocalPlayer: only what Tensura Minesura calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;

/** The player this client controls, with its connection. */
public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;

    public LocalPlayer(ClientLevel level, GameProfile profile, ClientPacketListener connection) {
        super(level, profile);
        this.connection = connection;
    }

    /** Closes the open menu: here and, through the in-process connection, on the server. */
    public void closeContainer() {
        var server = net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
        var serverPlayer = server == null ? null : server.getPlayerList().getPlayer(getUUID());
        if (serverPlayer != null && serverPlayer.containerMenu != serverPlayer.inventoryMenu
                && serverPlayer.containerMenu.containerId == containerMenu.containerId) {
            serverPlayer.closeContainer();
        }
        containerMenu = inventoryMenu;
    }
}
