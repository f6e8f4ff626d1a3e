// Stand-in for Minecraft's GlStateManager: only what Tensura Minesura calls.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public static enum SourceFactor {
        ONE,
        SRC_ALPHA;
    }

    public static enum DestFactor {
        ONE,
        ONE_MINUS_SRC_ALPHA;
    }
}
