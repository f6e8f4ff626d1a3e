// Stand-in for Minecraft's VertexFormat: only what Tensura Minesura calls.
package com.mojang.blaze3d.vertex;

/** A named vertex layout. */
public class VertexFormat {
    private final String name;

    public VertexFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static enum Mode {
        DEBUG_LINES,
        TRIANGLE_FAN,
        QUADS;
    }
}
