// Stand-in for Minecraft's BufferBuilder: only what Tensura Minesura calls.
package com.mojang.blaze3d.vertex;

public class BufferBuilder {
}
