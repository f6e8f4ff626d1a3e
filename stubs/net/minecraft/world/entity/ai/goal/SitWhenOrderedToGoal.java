// Stand-in for Minecraft's SitWhenOrderedToGoal: only what Tensura Minesura calls.
package net.minecraft.world.entity.ai.goal;

public class SitWhenOrderedToGoal {
}
