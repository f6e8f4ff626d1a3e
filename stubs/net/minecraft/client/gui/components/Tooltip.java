// Stand-in for Minecraft's Tooltip: only what Tensura Minesura calls.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** A widget's hover text. */
public class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }

    public Component getMessage() {
        return message;
    }
}
