/*
 * Builds the island in the mod's walpurgis dimension and probes sample blocks: the centre stone,
 * courtyard floor and rim, the air above, how far and how deep the landmass goes, and counts of
 * spire and rubble blocks. It then shows that a second ensureBuilt call leaves a changed block
 * alone, and that the level's saved data records the build with a built flag.
 */
package com.daltario.tensura_minesura.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.feature.walpurgis.WalpurgisIsland;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** walpurgis-island: WalpurgisIsland.ensureBuilt builds the island once per level. */
class WalpurgisIslandTest {

    /**
     * Counts matching blocks in a square of side 2 × radius + 1 centred on x = 0, z = 0 at height
     * y; radius 80 checks 161 × 161 = 25,921 positions.
     */
    private static int count(ServerLevel level, Block block, int y, int radius) {
        int n = 0;
        for (int x = -radius; x <= radius; x++)
            for (int z = -radius; z <= radius; z++)
                if (level.getBlockState(new BlockPos(x, y, z)).is(block)) n++;
        return n;
    }

    @Test
    void ensureBuiltBuildsTheIslandOnceAndRecordsIt() {
        // The level is looked up by the mod's walpurgis dimension key.
        ServerLevel level = Game.MAIN.server.getLevel(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("tensura_minesura", "walpurgis")));
        WalpurgisIsland.ensureBuilt(level);

        int surface = WalpurgisIsland.SURFACE_Y;
        assertTrue(level.getBlockState(new BlockPos(0, surface, 0)).is(Blocks.CRYING_OBSIDIAN), "centre stone");
        assertTrue(level.getBlockState(new BlockPos(3, surface, 2)).is(Blocks.SMOOTH_BASALT), "courtyard");
        assertTrue(level.getBlockState(new BlockPos(0, surface, 7)).is(Blocks.POLISHED_DEEPSLATE), "courtyard rim");
        assertTrue(level.getBlockState(new BlockPos(3, surface + 1, 2)).isAir(), "cleared above the courtyard");
        // The two edge probes put the island's edge along +x somewhere between 70 and 110 blocks
        // from the centre.
        assertTrue(!level.getBlockState(new BlockPos(70, surface, 0)).isAir(), "landmass reaches r 70");
        assertTrue(level.getBlockState(new BlockPos(110, surface, 0)).isAir(), "and ends before r 110");
        assertTrue(!level.getBlockState(new BlockPos(0, surface - 40, 0)).isAir(), "thickest in the middle");
        // Spires are sampled 10 blocks above the surface; both obsidian kinds count toward the
        // total.
        int spireStone = count(level, Blocks.OBSIDIAN, surface + 10, 80) + count(level, Blocks.CRYING_OBSIDIAN, surface + 10, 80);
        assertTrue(spireStone > 12, "twelve obsidian spires: " + spireStone);
        assertTrue(count(level, Blocks.TUFF, surface + 1, 80) + count(level, Blocks.COBBLED_DEEPSLATE, surface + 1, 80) > 0, "rubble");

        // once per level: a second call leaves the island as it is now
        level.setBlock(new BlockPos(0, surface, 0), Blocks.AIR.defaultBlockState(), 2);
        WalpurgisIsland.ensureBuilt(level);
        assertTrue(level.getBlockState(new BlockPos(0, surface, 0)).isAir());
        // The stone is restored, then the data storage is saved so the written file can be read
        // back.
        level.setBlock(new BlockPos(0, surface, 0), Blocks.CRYING_OBSIDIAN.defaultBlockState(), 2);
        level.getDataStorage().save();
        // The flag sits under the saved file's data compound.
        assertEquals(true, level.getDataStorage().getWritten("tensura_minesura_walpurgis").getCompound("data").getBoolean("built"));
    }
}
