// Stand-in for Minecraft's EntityDimensions: only what Tensura Minesura calls.
package net.minecraft.world.entity;

public class EntityDimensions {
}
