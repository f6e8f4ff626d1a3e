// Stand-in for Minecraft's RandomLookAroundGoal: only what Tensura Minesura calls.
package net.minecraft.world.entity.ai.goal;

public class RandomLookAroundGoal {
}
