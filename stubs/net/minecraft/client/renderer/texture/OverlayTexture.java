// Stand-in for Minecraft's OverlayTexture: only what Tensura Minesura calls.
package net.minecraft.client.renderer.texture;

/** The packed hurt/white overlay coordinates. */
public class OverlayTexture {
    public static final int NO_OVERLAY = pack(0, 10);

    public static int pack(int u, int v) {
        return u | v << 16;
    }
}
