// Stand-in for Minecraft's PlayerTabOverlay: only what Tensura Minesura calls.
package net.minecraft.client.gui.components;

public class PlayerTabOverlay {
}
