// Stand-in for Minecraft's BlockElementFace: only what Tensura Minesura calls.
package net.minecraft.client.renderer.block.model;

public class BlockElementFace {
}
