// Stand-in for Minecraft's FloatGoal: only what Tensura Minesura calls.
package net.minecraft.world.entity.ai.goal;

public class FloatGoal {
}
