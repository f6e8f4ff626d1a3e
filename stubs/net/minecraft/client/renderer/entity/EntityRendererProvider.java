// Stand-in for Minecraft's EntityRendererProvider: only what Tensura Minesura calls.
package net.minecraft.client.renderer.entity;

public interface EntityRendererProvider {
    public static class Context {
    }
}
