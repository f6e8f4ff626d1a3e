/*
 * Keeps an in-memory map from dimension to light-block positions, filled by add and emptied by
 * remove. Once every 20 server ticks it walks each dimension's set, drops positions that no longer
 * hold a light block, and sends one end-rod particle at the centre of each position left.
 */
package com.daltario.tensura_minesura.event;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Keeps, per level, the light blocks Faerie Lights placed. Vanilla light blocks are invisible, so every
 * second each one shows a faint sparkle; a tracked light that is no longer there is forgotten.
 */
public class FaerieLightsHandler {
    /**
     * The key is the dimension, so the same BlockPos in two different levels gives two separate
     * entries.
     */
    private static final Map<ResourceKey<Level>, Set<BlockPos>> LIGHTS = new HashMap<>();

    public static void add(ServerLevel level, BlockPos pos) {
        // The position is stored as an immutable copy. A caller's mutable position could change
        // later and break lookups in the HashSet.
        LIGHTS.computeIfAbsent(level.dimension(), k -> new HashSet<>()).add(pos.immutable());
    }

    public static void remove(ServerLevel level, BlockPos pos) {
        Set<BlockPos> set = LIGHTS.get(level.dimension());
        if (set != null) set.remove(pos);
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Ticks whose count is not a multiple of 20 return at once, so the work runs every 20th
        // tick; an empty map also skips the work.
        if (LIGHTS.isEmpty() || server.getTickCount() % 20 != 0) return;
        for (Map.Entry<ResourceKey<Level>, Set<BlockPos>> entry : LIGHTS.entrySet()) {
            ServerLevel level = server.getLevel(entry.getKey());
            // A dimension that returns no level is skipped, but its positions are kept for later
            // ticks.
            if (level == null) continue;
            // Stale positions are pruned before any particles are sent, so a broken light gets no
            // last sparkle. Only the inner set changes here, not the map being iterated.
            entry.getValue().removeIf(pos -> !level.getBlockState(pos).is(Blocks.LIGHT));
            for (BlockPos pos : entry.getValue()) {
                // The particle is centred in the block with a 0.15 spread on each axis and zero
                // speed, which keeps it in place.
                level.sendParticles(ParticleTypes.END_ROD, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                        1, 0.15, 0.15, 0.15, 0.0);
            }
        }
    }
}
