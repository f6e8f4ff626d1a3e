// Stand-in for Minecraft's VertexConsumer: only what Tensura Minesura calls.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
