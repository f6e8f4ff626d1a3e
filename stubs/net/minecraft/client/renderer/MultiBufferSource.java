// Stand-in for Minecraft's MultiBufferSource: only what Tensura Minesura calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

/** Hands out the vertex buffer for a render type. */
@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);
}
