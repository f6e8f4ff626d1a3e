// Stand-in for Minecraft's Button: only what Tensura Minesura calls.
package net.minecraft.client.gui.components;

public class Button {
    public static interface OnPress {
    }
}
