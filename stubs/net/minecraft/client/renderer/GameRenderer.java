// Stand-in for Minecraft's GameRenderer: only what Tensura Minesura calls.
package net.minecraft.client.renderer;

public class GameRenderer {
}
