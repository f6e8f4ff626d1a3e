// Stand-in for Minecraft's Pose: only what Tensura Minesura calls.
package net.minecraft.world.entity;

public enum Pose {
    STANDING,
    FALL_FLYING,
    SLEEPING,
    SWIMMING,
    CROUCHING,
    DYING;
}
