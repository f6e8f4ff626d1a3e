package com.daltario.tensura_minesura.feature.duel;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A named PvP duel arena. All six points must be set before the arena is usable:
 * {@code corner1}/{@code corner2} define the fight bounds, {@code spawn1}/{@code spawn2} are the
 * fighters' spawn points, and the {@code safeZone*} points define a box in {@code safeZoneDimension}
 * from which random safe-zone positions are picked.
 */
public class DuelArena {

    public final String name;
    public ResourceKey<Level> dimension;
    public BlockPos corner1;
    public BlockPos corner2;
    public BlockPos spawn1;
    public BlockPos spawn2;
    public ResourceKey<Level> safeZoneDimension;
    public BlockPos safeZoneCorner1;
    public BlockPos safeZoneCorner2;

    public DuelArena(String name, ResourceKey<Level> dimension) {
        this.name = name;
        this.dimension = dimension;
    }

    /**
     * Neither dimension field is checked here, only the six points.
     */
    public boolean isFullyConfigured() {
        return corner1 != null && corner2 != null && spawn1 != null && spawn2 != null
                && safeZoneCorner1 != null && safeZoneCorner2 != null;
    }

    public AABB bounds() {
        if (corner1 == null || corner2 == null) return null;
        // Corner order does not matter. Both corner blocks are fully inside, and the box then
        // grows one block on every side. Corners (0,60,0) and (10,70,10) give -1..12 on x and z.
        return AABB.encapsulatingFullBlocks(corner1, corner2).inflate(1.0D);
    }

    /**
     * The fight-bounds box grown by {@code margin} blocks on every axis, or null if the bounds are unset.
     */
    public AABB viewBounds(double margin) {
        AABB b = bounds();
        return b == null ? null : b.inflate(margin);
    }

    public boolean contains(ResourceKey<Level> dim, double x, double y, double z) {
        // A point in a different dimension is never inside, even if its coordinates fall within
        // the box.
        if (!dim.equals(this.dimension)) return false;
        AABB b = bounds();
        return b != null && b.contains(x, y, z);
    }

    public Vec3 randomSafeZonePoint(MinecraftServer server) {
        // If the safe zone is incomplete, this falls back to the overworld shared spawn, centred
        // on the block in x and z.
        if (safeZoneCorner1 == null || safeZoneCorner2 == null || safeZoneDimension == null) {
            ServerLevel overworld = server.overworld();
            BlockPos spawn = overworld.getSharedSpawnPos();
            return new Vec3(spawn.getX() + 0.5D, spawn.getY(), spawn.getZ() + 0.5D);
        }
        // The overworld's random source is used even when the safe zone is in another dimension.
        RandomSource rng = server.overworld().getRandom();
        int minX = Math.min(safeZoneCorner1.getX(), safeZoneCorner2.getX());
        int maxX = Math.max(safeZoneCorner1.getX(), safeZoneCorner2.getX());
        int minY = Math.min(safeZoneCorner1.getY(), safeZoneCorner2.getY());
        int maxY = Math.max(safeZoneCorner1.getY(), safeZoneCorner2.getY());
        int minZ = Math.min(safeZoneCorner1.getZ(), safeZoneCorner2.getZ());
        int maxZ = Math.max(safeZoneCorner1.getZ(), safeZoneCorner2.getZ());
        // The +1 makes the max block reachable: min 5 and max 7 give values in [5, 8). Y is random
        // as well, so the point is not snapped to the ground.
        double x = minX + rng.nextDouble() * (maxX - minX + 1);
        double y = minY + rng.nextDouble() * (maxY - minY + 1);
        double z = minZ + rng.nextDouble() * (maxZ - minZ + 1);
        return new Vec3(x, y, z);
    }

    public ServerLevel safeZoneLevel(MinecraftServer server) {
        if (safeZoneDimension == null) {
            return server.overworld();
        }
        // An unknown or unloaded dimension falls back to the overworld.
        ServerLevel level = server.getLevel(safeZoneDimension);
        return level != null ? level : server.overworld();
    }
}
