// Stand-in for NeoForge's ServerLifecycleHooks: the running server, set by the start.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

public class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Makes the server current and posts ServerStartingEvent on the game bus. */
    public static void handleServerStarting(MinecraftServer server) {
        currentServer = server;
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
    }
}
