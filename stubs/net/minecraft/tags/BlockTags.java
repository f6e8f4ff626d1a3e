// Stand-in for Minecraft's BlockTags: only what Tensura Minesura calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockTags {
    public static final TagKey<Block> LEAVES = create("leaves");

    static {
        // Only oak_leaves here; the game's tag holds all leaves.
        LEAVES.add(java.util.List.of(ResourceLocation.withDefaultNamespace("oak_leaves")));
    }

    private static TagKey<Block> create(String name) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name));
    }
}
