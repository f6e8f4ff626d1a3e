/*
 * Moves a player to a biome chosen for their race and holds them near it briefly. queue stores a
 * race and tick per player; the server tick hook drains that queue after a short delay and calls
 * placeAtRaceBiome. placeAtRaceBiome picks a random start near world spawn, searches for a
 * matching biome, finds a standable spot and drops the player from high above it with slow
 * falling. It then sets that spot as the forced respawn point, stores it in persistent data and
 * registers a guard. The tick hook enforces guards by pulling drifting players back, and onRespawn
 * returns players without a respawn point to the stored spot; PENDING and GUARDED, keyed by UUID,
 * link these paths.
 */
package com.daltario.tensura_minesura.feature.racespawn;

import com.mojang.datafixers.util.Pair;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.PlayerRespawnLogic;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class RaceSpawnEvents {

    // Queued placements wait a few ticks before running and are dropped after the timeout.
    private static final int MIN_DELAY_TICKS = 2;
    /**
     * 1200 ticks is one minute at the normal 20 ticks per second.
     */
    private static final int TIMEOUT_TICKS = 1200;
    // For a short while after the sky-drop, the player is pulled back to the landing
    // spot if they end up in another dimension or drift too far away horizontally.
    private static final int GUARD_TICKS = 100;
    /**
     * Added to the safe spot's Y, then capped below the max build height.
     */
    private static final int SKY_DROP_HEIGHT = 300;
    /**
     * 3600 ticks is three minutes of slow falling at 20 ticks per second.
     */
    private static final int SLOW_FALL_TICKS = 3600;

    /**
     * queuedAtTick is the server tick count when queue ran; both the delay and the timeout are
     * measured from it.
     */
    private record Pending(ResourceLocation raceId, int queuedAtTick) {
    }

    /**
     * untilTick is the last server tick on which the guard still acts; pos is the sky-drop point,
     * not the ground.
     */
    private record Guard(ResourceLocation dimension, Vec3 pos, int untilTick) {
    }

    /**
     * Concurrent maps allow removal through their iterators inside the tick loop; a second queue
     * call for the same player replaces the first and restarts its delay.
     */
    private static final Map<UUID, Pending> PENDING = new ConcurrentHashMap<>();

    private static final Map<UUID, Guard> GUARDED = new ConcurrentHashMap<>();

    // Keys of the remembered race spawn, stored under the player's PlayerPersisted tag.
    private static final String PD_SPAWN_DIM = "minesura_race_spawn_dim";
    private static final String PD_SPAWN_POS = "minesura_race_spawn_pos";

    /**
     * Only records the request; placement runs from onServerTick at least MIN_DELAY_TICKS later.
     */
    public static void queue(ServerPlayer player, ResourceLocation raceId) {
        PENDING.put(player.getUUID(), new Pending(raceId, player.getServer().getTickCount()));
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        int now = event.getServer().getTickCount();

        if (!PENDING.isEmpty()) {
            Iterator<Map.Entry<UUID, Pending>> it = PENDING.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, Pending> entry = it.next();
                ServerPlayer player = event.getServer().getPlayerList().getPlayer(entry.getKey());

                // Offline players and entries older than TIMEOUT_TICKS are dropped without
                // placement; the timeout is checked before the delay.
                if (player == null || now - entry.getValue().queuedAtTick() > TIMEOUT_TICKS) {
                    it.remove();
                    continue;
                }

                // Queued at tick 100, tick 101 gives 1 < 2 and waits; tick 102 gives 2, so the
                // entry is removed and placed.
                if (now - entry.getValue().queuedAtTick() < MIN_DELAY_TICKS) continue;
                // Removed before placing, so a failed placement is not retried.
                it.remove();
                placeAtRaceBiome(player, entry.getValue().raceId());
            }
        }

        if (!GUARDED.isEmpty()) {
            Iterator<Map.Entry<UUID, Guard>> it = GUARDED.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, Guard> entry = it.next();
                Guard guard = entry.getValue();
                ServerPlayer player = event.getServer().getPlayerList().getPlayer(entry.getKey());

                // Because the test is now > untilTick, a guard set at tick 500 with GUARD_TICKS
                // 100 still acts at tick 600 and is dropped at 601.
                if (player == null || now > guard.untilTick()) {
                    it.remove();
                    continue;
                }

                boolean wrongDim = !player.level().dimension().location().equals(guard.dimension());
                double dx = player.getX() - guard.pos().x;
                double dz = player.getZ() - guard.pos().z;
                // Squared distance avoids a square root. dx 20, dz 20 gives 800 > 625 and pulls
                // the player back, while dx 15, dz 20 gives exactly 625 and does not. Height is
                // ignored, so the fall itself never triggers it.
                boolean driftedFar = dx * dx + dz * dz > 625.0; // > 25 blocks horizontally

                if (wrongDim || driftedFar) {
                    ServerLevel level = event.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, guard.dimension()));
                    // If the server has no level for the stored dimension, the guard stays but
                    // does nothing until it expires. A pull-back goes to the sky point, so the
                    // player falls again.
                    if (level != null) {
                        player.teleportTo(level, guard.pos().x, guard.pos().y, guard.pos().z,
                                player.getYRot(), player.getXRot());
                    }
                }
            }
        }
    }

    /**
     * Returns true only after a full placement, and every false path returns before any teleport,
     * leaving the player where they were. The disabled switch and a missing entry fail silently,
     * while a missing dimension, no biome match or no safe spot each message the player.
     */
    public static boolean placeAtRaceBiome(ServerPlayer player, ResourceLocation raceId) {
        if (!RaceSpawnConfig.ENABLED.get()) return false;
        RaceSpawnConfig.Entry spawnEntry = RaceSpawnConfig.entryFor(raceId);
        if (spawnEntry == null) return false;

        ServerLevel level = player.getServer().getLevel(
                ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(spawnEntry.dimension())));
        if (level == null) {
            player.sendSystemMessage(Component.literal("§7Configured spawn dimension \""
                    + spawnEntry.dimension() + "\" doesn't exist — normal spawn kept."));
            return false;
        }

        BlockPos worldSpawn = level.getSharedSpawnPos();
        double angle = player.getRandom().nextDouble() * Math.PI * 2;
        double dist = player.getRandom().nextDouble() * RaceSpawnConfig.RANDOM_SPREAD.get();
        // Angle is uniform over the full circle and distance uniform up to RANDOM_SPREAD, then
        // truncated toward zero: angle 0 and distance 1000.7 give an offset of (1000, 0, 0). Y
        // stays at world spawn height.
        BlockPos start = worldSpawn.offset((int) (Math.cos(angle) * dist), 0, (int) (Math.sin(angle) * dist));

        BlockPos biomePos;
        if (spawnEntry.biomes().isEmpty()) {
            // An empty biome list skips the search, so the random start itself is used as the
            // biome position.
            biomePos = start;
        } else {
            // Samples every 32 blocks horizontally and 64 blocks vertically.
            Pair<BlockPos, Holder<Biome>> found = level.findClosestBiome3d(
                    buildPredicate(spawnEntry.biomes()), start, RaceSpawnConfig.BIOME_SEARCH_RADIUS.get(), 32, 64);
            if (found == null) {
                player.sendSystemMessage(Component.literal("§7No fitting biome found nearby — normal spawn kept."));
                return false;
            }
            biomePos = found.getFirst();
        }

        // The chunk scan can return a spot up to two chunks away from biomePos.
        BlockPos target = findSafePos(level, biomePos);
        if (target == null) {
            player.sendSystemMessage(Component.literal("§7No safe spot found in the fitting biome — normal spawn kept."));
            return false;
        }

        // A target at Y 70 with a max build height of 320 gives min(370, 319) = 319.
        int skyY = Math.min(target.getY() + SKY_DROP_HEIGHT, level.getMaxBuildHeight() - 1);

        player.teleportTo(level, target.getX() + 0.5, skyY, target.getZ() + 0.5, player.getYRot(), player.getXRot());
        // Slow fall so the drop from the sky is harmless.
        player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, SLOW_FALL_TICKS, 0, false, false, true));
        // forced=true keeps this point without a bed or anchor there; the final false suppresses
        // the chat notice.
        player.setRespawnPosition(level.dimension(), target, player.getYRot(), true, false);

        // Stored so onRespawn can restore this spot if the respawn point is later cleared.
        rememberRaceSpawn(player, level, target);

        // The guard anchors to the sky-drop point, so a pull-back restarts the fall from the same
        // height.
        GUARDED.put(player.getUUID(), new Guard(level.dimension().location(),
                new Vec3(target.getX() + 0.5, skyY, target.getZ() + 0.5),
                player.getServer().getTickCount() + GUARD_TICKS));

        player.sendSystemMessage(Component.literal("You awaken in lands that call to your kind...")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        return true;
    }

    /**
     * getCompound returns an empty, detached tag when the key is absent, so the tag is put back
     * under "PlayerPersisted" to keep the writes; other keys already in it are kept. The position
     * is packed into one long with BlockPos.asLong.
     */
    private static void rememberRaceSpawn(ServerPlayer player, ServerLevel level, BlockPos pos) {
        CompoundTag root = player.getPersistentData();
        CompoundTag persisted = root.getCompound("PlayerPersisted");
        persisted.putString(PD_SPAWN_DIM, level.dimension().location().toString());
        persisted.putLong(PD_SPAWN_POS, pos.asLong());
        root.put("PlayerPersisted", persisted);
    }

    // Players without a respawn point are sent back to their remembered race spawn.
    @SubscribeEvent
    public void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Players who have any respawn point, or no stored race spawn, keep the default respawn.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.getRespawnPosition() != null) return;
        CompoundTag persisted = player.getPersistentData().getCompound("PlayerPersisted");
        if (!persisted.contains(PD_SPAWN_POS)) return;

        ServerLevel level = player.getServer().getLevel(
                ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(persisted.getString(PD_SPAWN_DIM))));
        if (level == null) return;

        BlockPos pos = BlockPos.of(persisted.getLong(PD_SPAWN_POS));
        // Setting the respawn point again means later respawns return at the null check above
        // instead of using this branch.
        player.setRespawnPosition(level.dimension(), pos, player.getYRot(), true, false);
        // Unlike placement, there is no sky drop: the player goes straight to the stored ground
        // position.
        player.teleportTo(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                player.getYRot(), player.getXRot());
    }

    /**
     * Scans chunks in square rings around biomePos's chunk: ring 0 is that chunk, ring 1 its 8
     * neighbours and ring 2 the next 16, for 25 chunks in all. It returns the first spot vanilla
     * spawn logic accepts. If none qualifies, it falls back to the surface column at biomePos, and
     * gives null only when that height is not above the minimum build height.
     */
    private static BlockPos findSafePos(ServerLevel level, BlockPos biomePos) {
        ChunkPos center = new ChunkPos(biomePos);
        for (int ring = 0; ring <= 2; ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    // Skips cells inside the current ring so each chunk is tried once: in ring 2,
                    // (1, 0) has max 1 and is skipped, while (2, -1) is kept.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                    BlockPos safe = PlayerRespawnLogic.getSpawnPosInChunk(level, new ChunkPos(center.x + dx, center.z + dz));
                    if (safe != null) return safe;
                }
            }
        }
        int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, biomePos.getX(), biomePos.getZ());
        if (y > level.getMinBuildHeight()) {
            return new BlockPos(biomePos.getX(), y + 1, biomePos.getZ());
        }
        return null;
    }

    /**
     * Entries beginning with # are treated as biome tags and others as exact biome ids. The
     * predicate is true as soon as any entry matches and false for an empty list, and ids are
     * parsed each time it runs.
     */
    private static Predicate<Holder<Biome>> buildPredicate(List<String> entries) {
        return holder -> {
            for (String entry : entries) {
                if (entry.startsWith("#")) {
                    // substring(1) strips the #, so "#minecraft:is_ocean" becomes the tag id
                    // minecraft:is_ocean.
                    ResourceLocation tagId = ResourceLocation.parse(entry.substring(1));
                    if (holder.is(TagKey.create(Registries.BIOME, tagId))) return true;
                } else if (holder.is(ResourceLocation.parse(entry))) {
                    return true;
                }
            }
            return false;
        };
    }
}
