// Stand-in for Minecraft's BlockEntityRendererProvider: only what Tensura Minesura calls.
package net.minecraft.client.renderer.blockentity;

public interface BlockEntityRendererProvider {
    public static class Context {
    }
}
