// Stand-in for Minecraft's LockIconButton: only what Tensura Minesura calls.
package net.minecraft.client.gui.components;

public class LockIconButton {
}
