// Stand-in for Minecraft's BlockFaceUV: only what Tensura Minesura calls.
package net.minecraft.client.renderer.block.model;

/** A face's texture coordinates (u0, v0, u1, v1; null = derived from the element) and rotation. */
public class BlockFaceUV {
    public float[] uvs;
    public final int rotation;

    public BlockFaceUV(float[] uvs, int rotation) {
        this.uvs = uvs;
        this.rotation = rotation;
    }
}
