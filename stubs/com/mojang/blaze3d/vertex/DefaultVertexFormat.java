// Stand-in for Minecraft's DefaultVertexFormat: only what Tensura Minesura calls.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
}
