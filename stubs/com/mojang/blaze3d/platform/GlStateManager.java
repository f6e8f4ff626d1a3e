// Stand-in for Minecraft's GlStateManager: only what Tensura Minesura calls.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public static enum SourceFactor {
        ;
    }
    public static enum DestFactor {
        ;
    }
}
