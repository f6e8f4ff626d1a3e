// Stand-in for Minecraft's BakedQuad: only what Tensura Minesura calls.
package net.minecraft.client.renderer.block.model;

public class BakedQuad {
}
