// Stand-in for Minecraft's WaterAvoidingRandomStrollGoal: only what Tensura Minesura calls.
package net.minecraft.world.entity.ai.goal;

public class WaterAvoidingRandomStrollGoal {
}
