// Stand-in for Minecraft's MobSpawnType: only what Tensura Minesura calls.
package net.minecraft.world.entity;

public enum MobSpawnType {
    MOB_SUMMONED,
    COMMAND;
}
