// Stand-in for Minecraft's BlockEntityRenderer: only what Tensura Minesura calls.
package net.minecraft.client.renderer.blockentity;

public interface BlockEntityRenderer<T> {
}
