// Stand-in for Minecraft's AbstractContainerScreen: only what Tensura Minesura calls.
package net.minecraft.client.gui.screens.inventory;

public class AbstractContainerScreen<T> {
}
