// Stand-in for Minecraft's PlayerTabOverlay: only what Tensura Minesura calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

/** The TAB player list. */
public class PlayerTabOverlay {
    /** The name shown for a player in the list. */
    public Component getNameForDisplay(PlayerInfo info) {
        return Component.literal(info.getProfile().getName());
    }
}
