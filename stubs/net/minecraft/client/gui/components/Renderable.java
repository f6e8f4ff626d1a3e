// Stand-in for Minecraft's Renderable: only what Tensura Minesura calls.
package net.minecraft.client.gui.components;

public interface Renderable {
}
