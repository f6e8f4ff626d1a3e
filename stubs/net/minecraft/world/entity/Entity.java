// Stand-in for Minecraft's Entity: only what Tensura Minesura calls.
package net.minecraft.world.entity;

public class Entity {
}
