// Stand-in for Minecraft's BlockFaceUV: only what Tensura Minesura calls.
package net.minecraft.client.renderer.block.model;

public class BlockFaceUV {
}
