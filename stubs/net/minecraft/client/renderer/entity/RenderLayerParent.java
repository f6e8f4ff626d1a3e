// Stand-in for Minecraft's RenderLayerParent: only what Tensura Minesura calls.
package net.minecraft.client.renderer.entity;

public interface RenderLayerParent<T, U> {
}
