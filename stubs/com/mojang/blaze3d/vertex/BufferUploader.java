// Stand-in for Minecraft's BufferUploader: only what Tensura Minesura calls.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
}
