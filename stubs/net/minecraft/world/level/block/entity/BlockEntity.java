// Stand-in for Minecraft's BlockEntity: only what Tensura Minesura calls.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
