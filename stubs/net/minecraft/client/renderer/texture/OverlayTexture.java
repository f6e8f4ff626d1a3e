// Stand-in for Minecraft's OverlayTexture: only what Tensura Minesura calls.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
}
