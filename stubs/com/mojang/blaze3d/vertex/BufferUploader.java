// Stand-in for Minecraft's BufferUploader: only what Tensura Minesura calls.
package com.mojang.blaze3d.vertex;

/** Uploads and draws a mesh: nothing to do headless. */
public class BufferUploader {
    public static void drawWithShader(MeshData mesh) {
    }
}
