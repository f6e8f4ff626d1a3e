// Stand-in for Minecraft's Tooltip: only what Tensura Minesura calls.
package net.minecraft.client.gui.components;

public class Tooltip {
}
