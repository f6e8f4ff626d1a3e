// Stand-in for Minecraft's PlayerInfo: only what Tensura Minesura calls.
package net.minecraft.client.multiplayer;

public class PlayerInfo {
}
