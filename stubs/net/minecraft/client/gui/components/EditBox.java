// Stand-in for Minecraft's EditBox: only what Tensura Minesura calls.
package net.minecraft.client.gui.components;

public class EditBox {
}
