// Stand-in for Minecraft's ClickEvent: only what Tensura Minesura calls.
package net.minecraft.network.chat;

public class ClickEvent {
    public static enum Action {
        ;
    }
}
