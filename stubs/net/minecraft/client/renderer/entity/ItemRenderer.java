// Stand-in for Minecraft's ItemRenderer: only what Tensura Minesura calls.
package net.minecraft.client.renderer.entity;

public class ItemRenderer {
}
