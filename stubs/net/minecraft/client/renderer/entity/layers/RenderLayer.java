// Stand-in for Minecraft's RenderLayer: only what Tensura Minesura calls.
package net.minecraft.client.renderer.entity.layers;

public class RenderLayer<T, U> {
}
