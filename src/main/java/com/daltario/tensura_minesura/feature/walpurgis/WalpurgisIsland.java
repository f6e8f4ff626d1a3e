/*
 * Builds a fixed stone island around the origin once per level and records that it has done so in
 * saved data. ensureBuilt loads or creates the flag, calls build only while the flag is unset,
 * then sets it and marks it dirty. build lays the landmass column by column, then carves the
 * courtyard, raises spires, scatters rubble and places floating spheres, in that order, so later
 * steps overwrite earlier blocks. Spire, rubble and sphere placement come from a RandomSource
 * seeded with SEED, while surfaceBlock, bodyBlock and coral pick blocks from hash of the
 * coordinates, which also mixes in SEED.
 */
package com.daltario.tensura_minesura.feature.walpurgis;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The Walpurgis island. Built from plain blocks around a y=64 surface, once per
 * level; a saved flag records that it has been built.
 */
public final class WalpurgisIsland {
    private WalpurgisIsland() {}

    /** Y level of the island surface. */
    public static final int SURFACE_Y = 64;

    /**
     * Mean coast distance from the origin; the per-column edge swings around it by up to 15
     * blocks.
     */
    private static final int RADIUS = 85;
    /**
     * Seeds the random stream in build and is added into every hash, so each build of the island
     * comes out the same.
     */
    private static final long SEED = 66613L;

    /**
     * Saved data holding a single boolean under "built"; a tag without that key loads as false.
     */
    private static class BuiltFlag extends SavedData {
        boolean built = false;

        static BuiltFlag load(CompoundTag tag, HolderLookup.Provider registries) {
            BuiltFlag f = new BuiltFlag();
            f.built = tag.getBoolean("built");
            return f;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            tag.putBoolean("built", built);
            return tag;
        }
    }

    /**
     * The factory makes a fresh, unbuilt flag when no data exists under this name and loads the
     * stored one otherwise.
     */
    public static void ensureBuilt(ServerLevel level) {
        BuiltFlag flag = level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(BuiltFlag::new, BuiltFlag::load, DataFixTypes.SAVED_DATA_COMMAND_STORAGE),
                "tensura_minesura_walpurgis");
        // Already built: returns without touching the world, so repeated calls cost one lookup.
        if (flag.built) return;
        build(level);
        // The flag is set only after build returns, so if build throws, the next call builds
        // again.
        flag.built = true;
        // Without setDirty the storage has no reason to write the flag, and a later load would
        // rebuild over the existing island.
        flag.setDirty();
    }

    private static void build(ServerLevel level) {
        RandomSource rng = RandomSource.create(SEED);

        // the landmass: noisy radius so the coast is jagged rather than a ring,
        // thickest in the middle
        int max = RADIUS + 8;
        for (int dx = -max; dx <= max; dx++) {
            for (int dz = -max; dz <= max; dz++) {
                double dist = Math.sqrt((double) dx * dx + (double) dz * dz);
                double ang = Math.atan2(dz, dx);
                // Two sine waves bend the coast: at ang = 0, edge ≈ 85 + 9·0.992 + 6·0.389 ≈ 96.3.
                double edge = RADIUS + 9.0 * Math.sin(ang * 3.0 + 1.7) + 6.0 * Math.sin(ang * 7.0 + 0.4);
                if (dist > edge) continue;
                // thickness falls off toward the coast
                double t = 1.0 - dist / edge;
                // At the centre t = 1, giving 47 to 49 blocks; at the coast t = 0, giving 3 to 5.
                // Halfway out, t = 0.5 gives 44·0.379 ≈ 16, so 19 to 21.
                int depth = 3 + (int) (44.0 * Math.pow(t, 1.4)) + hash(dx, dz, 3);
                for (int i = 0; i < depth; i++) {
                    BlockPos p = new BlockPos(dx, SURFACE_Y - i, dz);
                    // Body blocks get the layer index as depth and the column depth as thickness,
                    // so only the lowest layer can turn to obsidian.
                    Block b = (i == 0) ? surfaceBlock(dx, dz) : bodyBlock(dx, dz, i, depth);
                    // Flag 2 sends the change to clients without neighbour block updates.
                    level.setBlock(p, b.defaultBlockState(), 2);
                }
                // scattered dead coral on the surface, kept back from the coast
                if (hash(dx, dz, 100) < 4 && dist < edge - 2.0) {
                    // hash mod 100 below 4 puts coral on about one column in twenty-five.
                    level.setBlock(new BlockPos(dx, SURFACE_Y + 1, dz), coral(dx, dz), 2);
                }
            }
        }

        // a flat, cleared courtyard in the centre, rimmed with polished deepslate
        for (int dx = -7; dx <= 7; dx++) {
            for (int dz = -7; dz <= 7; dz++) {
                double r = Math.sqrt((double) dx * dx + (double) dz * dz);
                // Keeps a disc of radius 7; the band between 6 and 7 forms the rim.
                if (r > 7.0) continue;
                Block b = r > 6.0 ? Blocks.POLISHED_DEEPSLATE : Blocks.SMOOTH_BASALT;
                level.setBlock(new BlockPos(dx, SURFACE_Y, dz), b.defaultBlockState(), 2);
                // Clears any coral placed by the landmass pass.
                level.setBlock(new BlockPos(dx, SURFACE_Y + 1, dz), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 2);
            }
        }
        level.setBlock(new BlockPos(0, SURFACE_Y, 0), Blocks.CRYING_OBSIDIAN.defaultBlockState(), 2);

        // the Twelve Spires: tapering obsidian columns in a ring around the centre
        int spires = 12;
        for (int i = 0; i < spires; i++) {
            // Twelve slots 30 degrees apart, each pushed forward by up to 0.35 radians.
            double a = (i / (double) spires) * Math.PI * 2.0 + rng.nextDouble() * 0.35;
            // Distance from the centre is 46 to 71.
            double r = 46 + rng.nextInt(26);
            int sx = (int) Math.round(Math.cos(a) * r);
            int sz = (int) Math.round(Math.sin(a) * r);
            // Height is 26 to 45 blocks and base radius is 3.6 to 5.4.
            int h = 26 + rng.nextInt(20);
            double rad = 3.6 + rng.nextDouble() * 1.8;
            for (int y = 0; y <= h; y++) {
                // Radius shrinks linearly to zero at the top: with rad 4 and h 26, y = 13 gives 2.
                double lr = rad * (1.0 - (double) y / h);
                int lri = (int) Math.ceil(lr);
                for (int lx = -lri; lx <= lri; lx++) {
                    for (int lz = -lri; lz <= lri; lz++) {
                        if (lx * lx + lz * lz > lr * lr + 0.1) continue;
                        // Every block draws from rng, so changing any loop bound here shifts all
                        // later spires, rubble and spheres.
                        Block b = (rng.nextInt(10) < 3) ? Blocks.CRYING_OBSIDIAN : Blocks.OBSIDIAN;
                        level.setBlock(new BlockPos(sx + lx, SURFACE_Y + 1 + y, sz + lz), b.defaultBlockState(), 2);
                    }
                }
            }
        }

        // small rubble piles: shrinking, slightly offset layers with random gaps
        int ruins = 80;
        for (int i = 0; i < ruins; i++) {
            double a = rng.nextDouble() * Math.PI * 2.0;
            // Piles sit 12 to 77 blocks out.
            double r = 12.0 + rng.nextDouble() * 65.0;
            int bx = (int) Math.round(Math.cos(a) * r);
            int bz = (int) Math.round(Math.sin(a) * r);
            int layers = 1 + rng.nextInt(3);
            double base = 1.4 + rng.nextDouble() * 1.4;
            for (int l = 0; l < layers; l++) {
                // Each layer is 0.9 narrower: base 1.5 gives 1.5 and 0.6, and the third layer
                // (-0.3) stops the pile.
                double lr = base - l * 0.9;
                if (lr <= 0.2) break;
                int lri = (int) Math.ceil(lr);
                // Layers above the first shift by -1, 0 or 1 on each axis.
                int ox = bx + (l == 0 ? 0 : rng.nextInt(3) - 1);
                int oz = bz + (l == 0 ? 0 : rng.nextInt(3) - 1);
                for (int lx = -lri; lx <= lri; lx++) {
                    for (int lz = -lri; lz <= lri; lz++) {
                        if (lx * lx + lz * lz > lr * lr + 0.2) continue;
                        if (rng.nextInt(8) == 0) continue; // chip it
                        // Weights are 2:2:1:1 out of six.
                        Block b = switch (rng.nextInt(6)) {
                            case 0, 1 -> Blocks.COBBLED_DEEPSLATE;
                            case 2, 3 -> Blocks.TUFF;
                            case 4 -> Blocks.ANDESITE;
                            default -> Blocks.POLISHED_BASALT;
                        };
                        level.setBlock(new BlockPos(ox + lx, SURFACE_Y + 1 + l, oz + lz), b.defaultBlockState(), 2);
                    }
                }
            }
        }

        // floating fragments further out: solid spheres of island stone
        int floats = 16;
        for (int i = 0; i < floats; i++) {
            double a = rng.nextDouble() * Math.PI * 2.0;
            // Spheres sit 140 to 229 blocks out, with radius 6 to 12.
            double r = 140 + rng.nextInt(90);
            int fx = (int) Math.round(Math.cos(a) * r);
            int fz = (int) Math.round(Math.sin(a) * r);
            int fy = SURFACE_Y - 29 + rng.nextInt(75); // from 29 below to 45 above the surface
            int rad = 6 + rng.nextInt(7);
            // Squared distance at or above this marks the outer 1.6-block shell; rad 6 gives
            // 19.36.
            double shell = (rad - 1.6) * (rad - 1.6);
            for (int lx = -rad; lx <= rad; lx++) {
                for (int ly = -rad; ly <= rad; ly++) {
                    for (int lz = -rad; lz <= rad; lz++) {
                        double d2 = lx * lx + ly * ly + lz * lz;
                        if (d2 > rad * rad) continue;
                        // the upper outer shell gets surface blocks, the rest body stone
                        int x = fx + lx, y = fy + ly, z = fz + lz;
                        // Body depth runs from 0 at the bottom to 2·rad at the top, against a
                        // thickness of 2·rad + 1.
                        Block b = (d2 >= shell && ly >= -1) ? surfaceBlock(x, z) : bodyBlock(x, z, ly + rad, rad * 2 + 1);
                        level.setBlock(new BlockPos(x, y, z), b.defaultBlockState(), 2);
                    }
                }
            }
            // a few dead corals on top, on the first free spot above solid ground
            for (int t = 0; t < 3; t++) {
                // Picks a point in the sphere's bounding square, which can fall outside the
                // sphere; the scan then finds no spot and places nothing.
                int sx = fx + rng.nextInt(rad * 2 + 1) - rad;
                int sz = fz + rng.nextInt(rad * 2 + 1) - rad;
                // Scans down from one above the top to fy + 1 and stops at the first air block
                // resting on a solid one.
                for (int y = fy + rad + 1; y > fy; y--) {
                    BlockPos p = new BlockPos(sx, y, sz);
                    if (!level.getBlockState(p.below()).isAir() && level.getBlockState(p).isAir()) {
                        level.setBlock(p, coral(sx, sz), 2);
                        break;
                    }
                }
            }
        }
    }

    private static Block surfaceBlock(int x, int z) {
        // fine-scale chips of other stone and gravel first; otherwise a coarse
        // 5x5 cell field picks the stone so neighbouring columns share a zone
        int fine = hash(x * 31 + 7, z * 17 - 3, 26);
        if (fine < 3) return Blocks.COBBLED_DEEPSLATE;
        if (fine < 6) return Blocks.TUFF;
        if (fine < 7) return Blocks.ANDESITE;
        if (fine < 8) return Blocks.DEEPSLATE;
        if (fine < 9) return Blocks.GRAVEL;
        // floorDiv keeps negative coordinates in whole cells: x from -5 to -1 all map to cell -1.
        int cell = hash(Math.floorDiv(x, 5), Math.floorDiv(z, 5), 20);
        if (cell < 6) return Blocks.SMOOTH_BASALT;
        if (cell < 10) return Blocks.BASALT;
        if (cell < 13) return Blocks.DEEPSLATE;
        if (cell < 15) return Blocks.COBBLED_DEEPSLATE;
        if (cell < 17) return Blocks.ANDESITE;
        return Blocks.TUFF;
    }

    private static Block bodyBlock(int x, int z, int depth, int thickness) {
        // the mass under the surface: darker stone, with some obsidian on the bottom layer
        if (depth >= thickness - 1 && hash(x, z, 10) < 4) return Blocks.OBSIDIAN;
        // Mixing depth into the hash lets stone vary from layer to layer within a column.
        int h = hash(x * 7 + depth, z * 13 - depth, 10);
        if (h < 4) return Blocks.DEEPSLATE;
        if (h < 7) return Blocks.BLACKSTONE;
        return Blocks.BASALT;
    }

    /**
     * coral indexes this array with hash mod its length, so the weighting is set by how often each
     * block appears.
     */
    private static final Block[] CORALS = {
            Blocks.DEAD_TUBE_CORAL, Blocks.DEAD_BRAIN_CORAL, Blocks.DEAD_BUBBLE_CORAL,
            Blocks.DEAD_FIRE_CORAL, Blocks.DEAD_HORN_CORAL,
            Blocks.DEAD_TUBE_CORAL_FAN, Blocks.DEAD_BRAIN_CORAL_FAN, Blocks.DEAD_HORN_CORAL_FAN
    };

    // not waterlogged: these are placed on dry land
    private static BlockState coral(int x, int z) {
        net.minecraft.world.level.block.Block c = CORALS[hash(x, z, CORALS.length)];
        return c.defaultBlockState().setValue(BlockStateProperties.WATERLOGGED, false);
    }

    /**
     * Pure function of x, z and SEED with no rng state, so it gives the same answer whenever it is
     * called.
     */
    private static int hash(int x, int z, int mod) {
        int h = x * 374761393 + z * 668265263 + (int) SEED;
        h = (h ^ (h >> 13)) * 1274126177;
        // The multiplications wrap on overflow; floorMod still returns 0 to mod - 1 when h is
        // negative.
        return Math.floorMod(h ^ (h >> 16), mod);
    }
}
