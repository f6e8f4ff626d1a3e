// Stand-in for Minecraft's MultiBufferSource: only what Tensura Minesura calls.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
