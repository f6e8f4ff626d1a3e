// Stand-in for Minecraft's LookAtPlayerGoal: only what Tensura Minesura calls.
package net.minecraft.world.entity.ai.goal;

public class LookAtPlayerGoal {
}
