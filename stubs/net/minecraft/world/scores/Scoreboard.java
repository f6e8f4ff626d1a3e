// Stand-in for Minecraft's Scoreboard: only what Tensura Minesura calls.
package net.minecraft.world.scores;

public class Scoreboard {
}
