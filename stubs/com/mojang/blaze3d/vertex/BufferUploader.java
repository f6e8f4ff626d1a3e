// Stand-in for Minecraft's BufferUploader: only what Tensura Minesura calls.
package com.mojang.blaze3d.vertex;

/** Uploads and draws a mesh: nothing is drawn headless, the vertices are only counted. */
public class BufferUploader {
    private static long drawnVertices;

    public static void drawWithShader(MeshData mesh) {
        drawnVertices += mesh.vertexCount();
    }

    /** How many vertices were drawn so far. */
    public static long drawnVertices() {
        return drawnVertices;
    }
}
