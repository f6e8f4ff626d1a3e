// Stand-in for Minecraft's ServerPlayer: only what Tensura Minesura calls.
package net.minecraft.server.level;

public class ServerPlayer {
}
