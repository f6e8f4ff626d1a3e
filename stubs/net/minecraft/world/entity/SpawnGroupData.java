// Stand-in for Minecraft's SpawnGroupData: only what Tensura Minesura calls.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
