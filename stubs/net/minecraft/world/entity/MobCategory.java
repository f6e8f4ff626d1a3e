// Stand-in for Minecraft's MobCategory: only what Tensura Minesura calls.
package net.minecraft.world.entity;

public enum MobCategory {
    ;
}
