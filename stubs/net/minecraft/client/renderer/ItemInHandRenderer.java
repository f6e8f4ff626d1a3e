// Stand-in for Minecraft's ItemInHandRenderer: only what Tensura Minesura calls.
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
