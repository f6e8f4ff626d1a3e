// Stand-in for Minecraft's ItemEntity: only what Tensura Minesura calls.
package net.minecraft.world.entity.item;

public class ItemEntity {
}
