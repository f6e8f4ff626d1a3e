// Stand-in for Minecraft's GuiGraphics: only what Tensura Minesura calls.
package net.minecraft.client.gui;

public class GuiGraphics {
}
