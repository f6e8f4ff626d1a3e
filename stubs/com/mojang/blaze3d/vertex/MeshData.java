// Stand-in for Minecraft's MeshData: only what Tensura Minesura calls.
package com.mojang.blaze3d.vertex;

/** A finished vertex buffer: mode, format and vertex count. */
public record MeshData(VertexFormat.Mode mode, VertexFormat format, int vertexCount) {
}
