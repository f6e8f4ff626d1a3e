// Stand-in for Minecraft's OwnableEntity: only what Tensura Minesura calls.
package net.minecraft.world.entity;

public interface OwnableEntity {
}
