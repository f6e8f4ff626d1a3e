// Stand-in for Minecraft's BlockElementFace: only what Tensura Minesura calls.
package net.minecraft.client.renderer.block.model;

import net.minecraft.core.Direction;

/** One face of a model element: cull direction, tint, texture reference and UV. */
public record BlockElementFace(Direction cullForDirection, int tintIndex, String texture, BlockFaceUV uv) {
}
