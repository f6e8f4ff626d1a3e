// Stand-in for Minecraft's VertexFormat: only what Tensura Minesura calls.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public static enum Mode {
        ;
    }
}
