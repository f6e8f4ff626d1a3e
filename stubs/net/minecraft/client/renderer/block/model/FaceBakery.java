// Stand-in for Minecraft's FaceBakery: only what Tensura Minesura calls.
package net.minecraft.client.renderer.block.model;

public class FaceBakery {
}
