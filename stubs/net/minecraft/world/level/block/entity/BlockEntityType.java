// Stand-in for Minecraft's BlockEntityType: only what Tensura Minesura calls.
package net.minecraft.world.level.block.entity;

public class BlockEntityType<T> {
    public static class Builder {
    }
}
