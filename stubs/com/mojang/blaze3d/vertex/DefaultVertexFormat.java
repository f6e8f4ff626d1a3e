// Stand-in for Minecraft's DefaultVertexFormat: only what Tensura Minesura calls.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color");
    public static final VertexFormat NEW_ENTITY = new VertexFormat("new_entity");
}
