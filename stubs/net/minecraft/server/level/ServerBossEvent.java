// Stand-in for Minecraft's ServerBossEvent: only what Tensura Minesura calls.
package net.minecraft.server.level;

public class ServerBossEvent {
}
