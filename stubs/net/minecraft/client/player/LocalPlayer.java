// Stand-in for Minecraft's LocalPlayer: only what Tensura Minesura calls.
package net.minecraft.client.player;

public class LocalPlayer {
}
