// Stand-in for Minecraft's Tesselator: only what Tensura Minesura calls.
package com.mojang.blaze3d.vertex;

public class Tesselator {
}
