// Stand-in for Minecraft's PlayerRenderer: only what Tensura Minesura calls.
package net.minecraft.client.renderer.entity.player;

public class PlayerRenderer {
}
