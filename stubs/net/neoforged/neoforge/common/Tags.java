// Stand-in for NeoForge's Tags: only what Tensura Minesura calls.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/** The common ("c:") tags. */
public class Tags {
    public static class Blocks {
        /** c:ores, holding the vanilla ore blocks. */
        public static final TagKey<Block> ORES = TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("c", "ores"));

        static {
            // The tag is filled in code when the class loads, with 19 vanilla ore ids; in the game
            // its members come from data pack tag files.
            List<ResourceLocation> ores = new ArrayList<>();
            for (String ore : new String[] {"coal", "iron", "copper", "gold", "redstone", "emerald", "lapis", "diamond"}) {
                ores.add(ResourceLocation.withDefaultNamespace(ore + "_ore"));
                ores.add(ResourceLocation.withDefaultNamespace("deepslate_" + ore + "_ore"));
            }
            ores.add(ResourceLocation.withDefaultNamespace("nether_gold_ore"));
            ores.add(ResourceLocation.withDefaultNamespace("nether_quartz_ore"));
            ores.add(ResourceLocation.withDefaultNamespace("ancient_debris"));
            ORES.add(ores);
        }
    }
}
