// Stand-in for Minecraft's MultiPlayerGameMode: only what Tensura Minesura calls.
package net.minecraft.client.multiplayer;

import java.util.function.BiConsumer;

/**
 * The client's side of player actions sent to the server; a menu button click is handed to
 * {@link #buttonClickSender} (containerId, buttonId), set by whoever links the client to the server.
 */
public class MultiPlayerGameMode {
    public BiConsumer<Integer, Integer> buttonClickSender = (containerId, buttonId) -> { };

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        buttonClickSender.accept(containerId, buttonId);
    }
}
