// Stand-in for Minecraft's FollowOwnerGoal: only what Tensura Minesura calls.
package net.minecraft.world.entity.ai.goal;

public class FollowOwnerGoal {
}
