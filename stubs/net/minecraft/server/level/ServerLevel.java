// Stand-in for Minecraft's ServerLevel: only what Tensura Minesura calls.
package net.minecraft.server.level;

public class ServerLevel {
}
