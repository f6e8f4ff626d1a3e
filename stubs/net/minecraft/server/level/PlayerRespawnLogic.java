// Stand-in for Minecraft's PlayerRespawnLogic: only what Tensura Minesura calls.
package net.minecraft.server.level;

public class PlayerRespawnLogic {
}
