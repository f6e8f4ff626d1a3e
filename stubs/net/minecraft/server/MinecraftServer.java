// Stand-in for Minecraft's MinecraftServer: only what Tensura Minesura calls.
package net.minecraft.server;

public class MinecraftServer {
}
