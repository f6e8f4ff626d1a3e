// Stand-in for Minecraft's Screen: only what Tensura Minesura calls.
package net.minecraft.client.gui.screens;

public class Screen {
}
