// Stand-in for Minecraft's DifficultyInstance: only what Tensura Minesura calls.
package net.minecraft.world;

public class DifficultyInstance {
}
