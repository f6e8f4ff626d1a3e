package com.daltario.tensura_minesura.feature.trial;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Decorates the arena: rolling blackstone, basalt and deepslate ground around a
 * flat central plaza, with leaning spires, rock piles and small lava pools.
 *
 * Ground materials come from an integer hash and a few sines; the feature
 * placement uses a random source seeded from the centre's x coordinate.
 */
public final class TrueNameArena {
    /** Radius of the decorated area around the centre. */
    private static final int RADIUS = 150;
    /** Radius of the flat central plaza. */
    private static final int PLAZA = 11;
    /** Y of the plaza and of the ground base; terrain swells rise above it. */
    private static final int BASE_Y = 1;

    /**
     * Mixed into both the block hash and the feature random seed.
     */
    private static final long SEED = 0x9DDCL;

    private TrueNameArena() {
    }

    public static void decorate(ServerLevel level, int cx, int cz) {
        BlockPos marker = new BlockPos(cx, 0, cz);
        // The marker block is placed last, so an already decorated arena is skipped.
        if (level.getBlockState(marker).is(Blocks.CHISELED_POLISHED_BLACKSTONE)) {
            return;
        }
        // Seeded from cx only, so arenas sharing an x coordinate get the same feature layout. The
        // long cast happens before the multiply so the product does not wrap as an int.
        RandomSource rng = RandomSource.create(SEED ^ (long) cx * 341873128712L);
        stampTerrain(level, cx, cz);
        placeBowlHorns(level, cx, cz, rng);
        placeBoulders(level, cx, cz, rng);
        placeBasins(level, cx, cz, rng);
        level.setBlock(marker, Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState(), 2);
    }

    // ------------------------------------------------------------------
    // Ground: body blocks up to the terrain height, a surface block on top,
    // and the flat plaza at the centre.
    // ------------------------------------------------------------------

    private static void stampTerrain(ServerLevel level, int cx, int cz) {
        for (int x = cx - RADIUS; x <= cx + RADIUS; x++) {
            for (int z = cz - RADIUS; z <= cz + RADIUS; z++) {
                // Doubles keep the squared offsets exact; the loop covers a disc of radius 150.
                double dist = Math.sqrt((double) (x - cx) * (x - cx) + (double) (z - cz) * (z - cz));
                if (dist > RADIUS) continue;
                // top ranges from 1 to 5, because height returns 0..4.
                int top = BASE_Y + height(x, z, dist);
                // Fill the column above the base level with body blocks.
                for (int y = 2; y <= top; y++) {
                    level.setBlock(new BlockPos(x, y, z), body(x, z, y).defaultBlockState(), 2);
                }
                // The surface block covers everything inside the outer 20 blocks
                // and thins out with distance across that outer band.
                if (top > BASE_Y || dist < RADIUS - 20 || hash(x, z, 20) < (int) (20 * (1 - (dist - (RADIUS - 20)) / 20.0))) {
                    // Across the outer band the chance falls linearly: always at distance 130,
                    // about half at 140, never at 150. Raised columns always get a surface.
                    level.setBlock(new BlockPos(x, top, z), surface(x, z).defaultBlockState(), 2);
                }
            }
        }
        // Flat round plaza: polished blackstone with scattered bricks and an
        // obsidian rim.
        for (int x = -PLAZA; x <= PLAZA; x++) {
            for (int z = -PLAZA; z <= PLAZA; z++) {
                double r = Math.sqrt((double) x * x + (double) z * z);
                if (r > PLAZA) continue;
                // The outer ring beyond radius 9.8 is obsidian; about 2 in 10 of the inner blocks
                // are bricks.
                Block surface = r > PLAZA - 1.2 ? Blocks.OBSIDIAN
                    : hash(cx + x, cz + z, 10) < 2 ? Blocks.POLISHED_BLACKSTONE_BRICKS
                    : Blocks.POLISHED_BLACKSTONE;
                level.setBlock(new BlockPos(cx + x, BASE_Y, cz + z), surface.defaultBlockState(), 2);
            }
        }
    }

    // ------------------------------------------------------------------
    // Spires: tapered obsidian and blackstone columns with a slight random lean.
    // ------------------------------------------------------------------

    private static void placeBowlHorns(ServerLevel level, int cx, int cz, RandomSource rng) {
        // Spread evenly by angle, with a little jitter, at a random distance.
        int horns = 16;
        // About 22.5 degrees apart, each shifted by up to 0.4 radians.
        for (int i = 0; i < horns; i++) {
            double a = (double) i / horns * Math.PI * 2 + rng.nextDouble() * 0.4;
            // Spires stand 30 to 124 blocks out, clear of the plaza and inside the edge fade.
            double rr = 30 + rng.nextInt(95);
            double hx = cx + Math.cos(a) * rr;
            double hz = cz + Math.sin(a) * rr;
            // 24 to 49 layers, with a base radius of 3.2 to 5.4.
            int height = 24 + rng.nextInt(26);
            double baseRadius = 3.2 + rng.nextDouble() * 2.2;
            double lean = rng.nextDouble() * Math.PI * 2;
            // The spire drifts 0.28 blocks per layer, so a 49-layer spire's tip sits about 13.7
            // blocks off its base.
            double leanX = Math.cos(lean) * 0.28, leanZ = Math.sin(lean) * 0.28;
            // The spire starts on the ground height at its base, using its distance from the
            // centre.
            int floorY = BASE_Y + height((int) hx, (int) hz, rr);

            for (int y = 0; y <= height; y++) {
                // The radius shrinks linearly to 0 at the top layer.
                double frac = 1.0 - (double) y / height;
                double rad = baseRadius * frac;
                int r = (int) Math.ceil(rad);
                int px = (int) Math.round(hx + leanX * y);
                int pz = (int) Math.round(hz + leanZ * y);
                for (int dx = -r; dx <= r; dx++) {
                    for (int dz = -r; dz <= r; dz++) {
                        if (dx * dx + dz * dz > rad * rad + 0.1) continue;
                        // Per block: 4 in 10 blackstone, otherwise obsidian.
                        Block block = rng.nextInt(10) < 4 ? Blocks.BLACKSTONE : Blocks.OBSIDIAN;
                        level.setBlock(new BlockPos(px + dx, floorY + 1 + y, pz + dz), block.defaultBlockState(), 2);
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------------
    // Boulders: small rock piles scattered across the ground, resting on
    // the terrain height at their position.
    // ------------------------------------------------------------------

    private static void placeBoulders(ServerLevel level, int cx, int cz, RandomSource rng) {
        int rocks = 130;
        for (int i = 0; i < rocks; i++) {
            double a = rng.nextDouble() * Math.PI * 2;
            // From just outside the plaza out toward the edge.
            double rr = 17 + rng.nextDouble() * 123;
            int x = cx + (int) Math.round(Math.cos(a) * rr);
            int z = cz + (int) Math.round(Math.sin(a) * rr);
            // The pile rests on the ground height at its centre.
            int floorY = BASE_Y + height(x, z, rr);
            // Each pile has one to three layers, each one block higher and
            // smaller than the last, shifted by up to one block.
            int pieces = 1 + rng.nextInt(3);
            double baseR = 1.3 + rng.nextDouble() * 1.3;
            for (int p = 0; p < pieces; p++) {
                // Each layer is 0.9 smaller. With baseR 1.3, layer 1 has r 0.4 and layer 2 would
                // be negative, so the loop breaks.
                double r = p == 0 ? baseR : baseR - 0.9 * p;
                if (r <= 0.2) break;
                int px = x + (p == 0 ? 0 : rng.nextInt(3) - 1);
                int pz = z + (p == 0 ? 0 : rng.nextInt(3) - 1);
                int radius = (int) Math.ceil(r);
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        if (dx * dx + dz * dz > r * r + 0.2) continue;
                        if (rng.nextInt(8) == 0) continue; // ragged edge
                        Block b;
                        switch (rng.nextInt(6)) {
                            case 0, 1 -> b = Blocks.BLACKSTONE;
                            case 2, 3 -> b = Blocks.BASALT;
                            case 4 -> b = Blocks.POLISHED_BLACKSTONE;
                            default -> b = Blocks.OBSIDIAN;
                        }
                        level.setBlock(new BlockPos(px + dx, floorY + 1 + p, pz + dz), b.defaultBlockState(), 2);
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------------
    // Lava pools: up to 14 small pools set into level ground, edged with
    // magma and polished blackstone.
    // ------------------------------------------------------------------

    private static void placeBasins(ServerLevel level, int cx, int cz, RandomSource rng) {
        int placed = 0;
        // Stops at 14 pools or 110 attempts, whichever comes first.
        for (int tries = 0; tries < 110 && placed < 14; tries++) {
            double a = rng.nextDouble() * Math.PI * 2;
            double rr = 21 + rng.nextDouble() * 115;
            int x = cx + (int) Math.round(Math.cos(a) * rr);
            int z = cz + (int) Math.round(Math.sin(a) * rr);
            int floorY = BASE_Y + height(x, z, rr);
            // Only place a pool where the 5x5 area around it is level.
            boolean flat = true;
            for (int dx = -2; dx <= 2 && flat; dx++) {
                for (int dz = -2; dz <= 2 && flat; dz++) {
                    // All 25 cells use the centre's distance for the fades.
                    if (height(x + dx, z + dz, rr) != floorY - BASE_Y) flat = false;
                }
            }
            if (!flat) continue;
            // One lava block in the centre plus up to two beside it.
            level.setBlock(new BlockPos(x, floorY, z), Blocks.LAVA.defaultBlockState(), 2);
            int extra = rng.nextInt(3);
            for (int e = 0; e < extra; e++) {
                // The first extra lava block sits beside the centre on x; the second sits
                // diagonally.
                level.setBlock(new BlockPos(x + rng.nextInt(2) * 2 - 1, floorY, z + (e == 0 ? 0 : rng.nextInt(2) * 2 - 1)),
                    Blocks.LAVA.defaultBlockState(), 2);
            }
            // Edging around the lava: dense in the inner ring, sparse further out.
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    BlockPos p = new BlockPos(x + dx, floorY, z + dz);
                    // Lava placed just above is never overwritten by edging.
                    if (level.getBlockState(p).is(Blocks.LAVA)) continue;
                    boolean inner = Math.abs(dx) <= 1 && Math.abs(dz) <= 1;
                    // Inner ring edged with a 2 in 3 chance, outer ring 1 in 3; each edge block is
                    // magma or polished blackstone.
                    if (inner ? rng.nextInt(3) != 0 : rng.nextInt(3) == 0) {
                        level.setBlock(p, (rng.nextBoolean() ? Blocks.MAGMA_BLOCK : Blocks.POLISHED_BLACKSTONE)
                            .defaultBlockState(), 2);
                    }
                }
            }
            placed++;
        }
    }

    // ------------------------------------------------------------------
    // Shape + surface
    // ------------------------------------------------------------------

    /** Terrain height above {@link #BASE_Y}: rolling swells of up to four
     *  blocks, faded out next to the plaza and toward the edge. */
    private static int height(int x, int z, double distFromCenter) {
        // Sum of a few long-wavelength sines gives low hills and valleys.
        double rolling = 1.7 * Math.sin(x * 0.055 + 0.7)
            + 1.5 * Math.sin(z * 0.048 + 2.1)
            + 1.3 * Math.sin((x + z) * 0.037 + 4.0)
            + 1.1;
        // The height is 0 within 13 blocks of the centre and full from 25 out.
        double plazaFade = Mth.clamp((distFromCenter - PLAZA - 2) / 12.0, 0.0, 1.0);
        // Full up to distance 130 and 0 from 144 out, so the rim ends level with the base.
        double edgeFade = Mth.clamp((RADIUS - 6 - distFromCenter) / 14.0, 0.0, 1.0);
        // The sine sum spans about -3.3 to 5.6 and is clamped to 0..4 before fading.
        return (int) Math.round(Mth.clamp(rolling, 0, 4) * plazaFade * edgeFade);
    }

    /** Top block of the ground: per-block flecks over five-block patches. */
    private static Block surface(int x, int z) {
        // Single-block flecks (9 in 30) break up the larger patches.
        int fleck = hash(x * 31 + 7, z * 17 - 3, 30);
        // The coordinates are scaled so this hash differs from the patch hash below.
        if (fleck < 3) return Blocks.OBSIDIAN;
        if (fleck < 5) return Blocks.BASALT;
        if (fleck < 6) return Blocks.MAGMA_BLOCK;
        if (fleck < 7) return Blocks.NETHERRACK;
        if (fleck < 9) return Blocks.DEEPSLATE;
        // Five-block cells otherwise share one material, giving larger patches.
        int mix = hash(Math.floorDiv(x, 5), Math.floorDiv(z, 5), 20);
        // Patch weights out of 20: blackstone 7, basalt 4, smooth basalt 3, polished blackstone 2,
        // deepslate 4.
        if (mix < 7) return Blocks.BLACKSTONE;
        if (mix < 11) return Blocks.BASALT;
        if (mix < 14) return Blocks.SMOOTH_BASALT;
        if (mix < 16) return Blocks.POLISHED_BLACKSTONE;
        return Blocks.DEEPSLATE;
    }

    /** Block below the surface at the given position. */
    private static Block body(int x, int z, int y) {
        // y enters the hash, so the material varies within a column. Weights out of 10: 4
        // blackstone, 3 basalt, 3 deepslate.
        int roll = hash(x * 7 + y, z * 13 - y, 10);
        if (roll < 4) return Blocks.BLACKSTONE;
        if (roll < 7) return Blocks.BASALT;
        return Blocks.DEEPSLATE;
    }

    /** Deterministic per-cell hash in [0, bound). */
    private static int hash(int x, int z, int bound) {
        // Int arithmetic wraps on purpose to mix the bits.
        int h = x * 374761393 + z * 668265263 + (int) SEED;
        h = (h ^ (h >> 13)) * 1274126177;
        h = (h ^ (h >> 16));
        // floorMod keeps the result in [0, bound) even when h is negative.
        return Math.floorMod(h, bound);
    }

}
