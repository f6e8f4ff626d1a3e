// Stand-in for Minecraft's Font: only what Tensura Minesura calls.
package net.minecraft.client.gui;

public class Font {
}
