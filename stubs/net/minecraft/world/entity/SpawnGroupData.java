// Stand-in for Minecraft's SpawnGroupData: only what Tensura Minesura calls.
package net.minecraft.world.entity;

/** Data shared by a group of mobs spawned together. */
public interface SpawnGroupData {
}
