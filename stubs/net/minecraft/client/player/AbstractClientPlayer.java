// Stand-in for Minecraft's AbstractClientPlayer: only what Tensura Minesura calls.
package net.minecraft.client.player;

public class AbstractClientPlayer {
}
