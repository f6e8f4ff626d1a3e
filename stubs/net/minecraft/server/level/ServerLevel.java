// Stand-in for Minecraft's ServerLevel: only what Tensura Minesura calls.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.datafixers.util.Pair;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/** A server-side level: belongs to a server (which keeps it by its key), has saved data, ticks its entities, and stands
 *  on the flat layers its dimension file lists. */
public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false, flatLayers(dimension));
        this.server = server;
        this.dataStorage = new DimensionDataStorage(registryAccess());
        if (server != null) {
            server.addLevel(this);
        }
    }

    /** The blocks of the flat layers in the dimension's file (data/<namespace>/dimension/<path>.json), bottom-up; none without one. */
    private static List<BlockState> flatLayers(ResourceKey<Level> dimension) {
        ResourceLocation id = dimension.location();
        List<BlockState> floor = new ArrayList<>();
        InputStream in = ServerLevel.class.getResourceAsStream("/data/" + id.getNamespace() + "/dimension/" + id.getPath() + ".json");
        if (in == null) {
            return floor;
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject settings = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("generator").getAsJsonObject("settings");
            for (JsonElement e : settings.getAsJsonArray("layers")) {
                JsonObject layer = e.getAsJsonObject();
                Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(layer.get("block").getAsString()));
                floor.addAll(Collections.nCopies(layer.get("height").getAsInt(), block.defaultBlockState()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return floor;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public Scoreboard getScoreboard() {
        return server.getScoreboard();
    }

    public long getSeed() {
        // Always 0 in this stub, where the game returns the world's seed.
        return 0L;
    }

    @Override
    public List<ServerPlayer> players() {
        // A new list on each call, built from all entities; the game returns its own list of the
        // level's players.
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (e instanceof ServerPlayer p) {
                out.add(p);
            }
        }
        return out;
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : players()) {
            if (filter.test(p)) {
                out.add(p);
            }
        }
        return out;
    }

    public ServerPlayer getRandomPlayer() {
        List<ServerPlayer> all = getPlayers(Entity::isAlive);
        return all.isEmpty() ? null : all.get(random.nextInt(all.size()));
    }

    /** Sends the particles to every player in this level; returns how many players were sent them. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        List<ServerPlayer> players = players();
        for (ServerPlayer player : players) {
            sendParticles(player, type, false, x, y, z, count, dx, dy, dz, speed);
        }
        return players.size();
    }

    /**
     * Sends the particles to a player in this level: the client's player (in this process) has its particle
     * engine make them (count of them, at least one) with the providers the client registered; nothing is drawn.
     */
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T type, boolean longDistance,
                                                             double x, double y, double z, int count,
                                                             double dx, double dy, double dz, double speed) {
        // longDistance is ignored and no distance is checked; the game sends only to players
        // within 32 blocks, or 512 with longDistance.
        if (player.level() != this) {
            return false;
        }
        net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
        if (client.player != null && client.player.getUUID().equals(player.getUUID())) {
            for (int i = 0; i < Math.max(1, count); i++) {
                // Every copy starts at the same point with velocity dx, dy, dz times speed; the
                // game does that only for a count of 0, and otherwise scatters copies by Gaussian
                // offsets scaled by dx, dy, dz, each with a random speed.
                client.particleEngine.createParticle(type, x, y, z, dx * speed, dy * speed, dz * speed);
            }
        }
        return true;
    }

    /** This level has one biome: found when it matches, at the start position. */
    public Pair<BlockPos, Holder<Biome>> findClosestBiome3d(Predicate<Holder<Biome>> filter, BlockPos start,
                                                           int radius, int horizontalStep, int verticalStep) {
        // radius, horizontalStep and verticalStep are ignored; the game searches outward through
        // them.
        Holder<Biome> here = getBiome(start);
        return filter.test(here) ? Pair.of(start, here) : null;
    }

    /**
     * One game tick: LevelTickEvent.Pre, time advances, every entity ticks (EntityTickEvent.Pre, which
     * may be cancelled, then Entity.tick(), then EntityTickEvent.Post; then health within max health), LevelTickEvent.Post.
     */
    public void tick(BooleanSupplier haveTime) {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(haveTime, this));
        tickTime();
        // Besides time, only entities tick here: the game's weather, block and fluid ticks and
        // chunk work have no part.
        for (Entity entity : getAllEntities()) {
            if (entity.isRemoved() || entity.level() != this || entity.isPassenger()) {
                continue;
            }
            tickNonPassenger(entity);
        }
        getAllEntities();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(haveTime, this));
    }

    private void tickNonPassenger(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) {
            return;
        }
        entity.tick();
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        if (entity instanceof net.minecraft.world.entity.LivingEntity living) living.keepHealthWithinMaxHealth();
        for (Entity passenger : new ArrayList<>(entity.getPassengers())) {
            if (!passenger.isRemoved() && passenger.level() == this) {
                tickNonPassenger(passenger);
            }
        }
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().location() + "]";
    }
}
