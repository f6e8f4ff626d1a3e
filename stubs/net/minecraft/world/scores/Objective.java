// Stand-in for Minecraft's Objective: only what Tensura Minesura calls.
package net.minecraft.world.scores;

public class Objective {
}
