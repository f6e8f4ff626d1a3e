// Stand-in for Minecraft's Level: only what Tensura Minesura calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A level keeps its entities (by id, in join order), its block states (air where nothing was set, over
 * its flat floor), its block entities, time, weather and a random source.
 */
public class Level implements LevelAccessor {
    /**
     * Holds blocks, block entities and entities in plain maps over a fixed flat floor, with no
     * chunks, lighting engine or packets to clients, unlike Minecraft's Level.
     */
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();

    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final GameRules ownGameRules = new GameRules();
    private Holder<Biome> biome;
    private DamageSources damageSources;
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;
    protected boolean thundering;
    protected BlockPos sharedSpawnPos = new BlockPos(0, 65, 0); // the first air block on the flat floor
    /** The flat floor, bottom-up from the lowest build height: the overworld's is solid up to y 64 (grass on stone);
     *  a mod dimension's is its file's flat layers (void when they list none). */
    private final List<BlockState> floor;
    /** The top of the flat floor. */
    private final int floorTop;

    public Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this(dimension, isClientSide, List.of());
    }

    /** A level over a floor of these layers (bottom-up from the lowest build height); the overworld keeps its own. */
    protected Level(ResourceKey<Level> dimension, boolean isClientSide, List<BlockState> layers) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        boolean otherWorld = END.equals(dimension) || NETHER.equals(dimension);
        this.dimensionType = new DimensionType(otherWorld, !otherWorld, NETHER.equals(dimension));
        if (OVERWORLD.equals(dimension)) {
            layers = new ArrayList<>(Collections.nCopies(64 - getMinBuildHeight(), Blocks.STONE.defaultBlockState()));
            layers.add(Blocks.GRASS_BLOCK.defaultBlockState());
        }
        this.floor = layers;
        this.floorTop = getMinBuildHeight() + layers.size() - 1;
    }

    // ---- identity ----

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    /**
     * Always null in this class, so getGameRules falls back to the level's own rules; in Minecraft
     * a server level returns its server.
     */
    public MinecraftServer getServer() {
        return null;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILT_IN;
    }

    public RandomSource getRandom() {
        return random;
    }

    public GameRules getGameRules() {
        MinecraftServer server = getServer();
        return server != null ? server.getGameRules() : ownGameRules;
    }

    public DamageSources damageSources() {
        if (damageSources == null) {
            damageSources = new DamageSources(registryAccess());
        }
        return damageSources;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    /**
     * A fixed 2.0 here, whatever the position, time or difficulty, where Minecraft computes it
     * from those.
     */
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance(2.0F);
    }

    // ---- time and weather ----

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /**
     * Decides by day time modulo 24000 rather than by Minecraft's sky darkening, so rain does not
     * change it.
     */
    public boolean isDay() {
        if (dimensionType.hasFixedTime()) {
            return false;
        }
        long t = Math.floorMod(dayTime, 24000L);
        return t < 13000L || t >= 23000L;
    }

    public boolean isNight() {
        return !dimensionType.hasFixedTime() && !isDay();
    }

    public boolean isRaining() {
        return raining;
    }

    public boolean isThundering() {
        return raining && thundering;
    }

    public void setWeather(boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
    }

    /**
     * Leaves out the biome precipitation and heightmap checks Minecraft also makes.
     */
    public boolean isRainingAt(BlockPos pos) {
        return isRaining() && canSeeSky(pos) && !getBiome(pos).value().coldEnoughToSnow(pos);
    }

    public BlockPos getSharedSpawnPos() {
        return sharedSpawnPos;
    }

    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        this.sharedSpawnPos = pos.immutable();
    }

    // ---- blocks ----

    public int getMinBuildHeight() {
        return -64;
    }

    public int getMaxBuildHeight() {
        return 320;
    }

    public int getHeight() {
        return getMaxBuildHeight() - getMinBuildHeight();
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight();
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        if (state != null) {
            return state;
        }
        if (pos.getY() > floorTop || pos.getY() < getMinBuildHeight()) {
            return Blocks.AIR.defaultBlockState();
        }
        return floor.get(pos.getY() - getMinBuildHeight());
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    public boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    /**
     * Flags are ignored and no neighbour or shape updates happen, unlike Minecraft, which notifies
     * neighbours and clients according to the flags.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        BlockPos key = pos.immutable();
        BlockState old = getBlockState(key);
        if ((state == null || state.isAir()) && key.getY() > floorTop) {
            blocks.remove(key);
        } else {
            blocks.put(key, state != null ? state : Blocks.AIR.defaultBlockState()); // air dug out of the floor is kept
        }
        BlockState now = getBlockState(key);
        if (old != now) {
            old.onRemove(this, key, now, false);
        }
        if (old.getBlock() != now.getBlock()) {
            if (now.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntity created = entityBlock.newBlockEntity(key, now);
                if (created != null) {
                    setBlockEntity(created);
                }
            }
            now.onPlace(this, key, old, false);
        } else {
            BlockEntity be = blockEntities.get(key);
            if (be != null) {
                be.setBlockState(now);
            }
        }
        BlockState above = getBlockState(key.above()); // a falling block (sand, an anvil) left with nothing under it falls
        if (above.getBlock() instanceof net.minecraft.world.level.block.FallingBlock falling) falling.fallIfFree(above, this, key.above());
        return true;
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        return setBlock(pos, state, flags);
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    /**
     * Drops one item of the block itself, with no loot table, tool check or break effect, where
     * Minecraft rolls the block's loot.
     */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (dropBlock && !isClientSide && !state.getBlock().properties().noDrops) {
            ItemStack drop = new ItemStack(state.getBlock().asItem());
            if (!drop.isEmpty()) {
                Block.popResource(this, pos, drop);
            }
        }
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL);
    }

    /** All positions set to a non-air state (a copy; the floor itself is not listed). */
    public Map<BlockPos, BlockState> getPlacedBlocks() {
        Map<BlockPos, BlockState> placed = new HashMap<>(blocks);
        placed.values().removeIf(BlockState::isAir);
        return placed;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.get(pos);
        return be != null && !be.isRemoved() ? be : null;
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos key = blockEntity.getBlockPos().immutable();
        blockEntity.setLevel(this);
        blockEntities.put(key, blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) {
            be.setRemoved();
        }
    }

    /** Tells watching clients the block changed: nothing to send here. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public boolean canSeeSky(BlockPos pos) {
        for (int y = pos.getY() + 1; y <= floorTop; y++) {
            if (getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).canOcclude()) {
                return false;
            }
        }
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos p = e.getKey();
            if (p.getX() == pos.getX() && p.getZ() == pos.getZ() && p.getY() > pos.getY() && e.getValue().canOcclude()) {
                return false;
            }
        }
        return true;
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = getMinBuildHeight();
        for (int y = Math.min(floorTop, getMaxBuildHeight() - 1); y >= getMinBuildHeight(); y--) {
            if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) {
                top = y + 1;
                break;
            }
        }
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos p = e.getKey();
            if (p.getX() == x && p.getZ() == z && p.getY() + 1 > top && type.isOpaque().test(e.getValue())) {
                top = p.getY() + 1;
            }
        }
        return top;
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    /** Sky light reaching pos: 15 under the open sky by day, less by night; 0 under a roof. */
    public int getMaxLocalRawBrightness(BlockPos pos) {
        if (!canSeeSky(pos)) {
            return 0;
        }
        return isDay() ? 15 : 4;
    }

    /** The level's one biome, a registered one: plains in the overworld, the void (as the mod's dimension files say) elsewhere. */
    public Holder<Biome> getBiome(BlockPos pos) {
        if (biome == null) {
            ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME,
                    ResourceLocation.withDefaultNamespace(OVERWORLD.equals(dimension) ? "plains" : "the_void"));
            Biome value = new Biome(0.8F, true);
            biome = new Holder<>() {
                @Override
                public Biome value() {
                    return value;
                }

                @Override
                public java.util.Optional<ResourceKey<Biome>> unwrapKey() {
                    return java.util.Optional.of(key);
                }
            };
        }
        return biome;
    }

    /**
     * Samples points along the ray every quarter block instead of walking each block's shape, so
     * the hit location is a sample point rather than the face crossing, and the side is only the
     * one facing back along the ray.
     */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 delta = to.subtract(from);
        double length = delta.length();
        int steps = Math.max(1, (int) Math.ceil(length * 4.0));
        for (int i = 0; i <= steps; i++) {
            Vec3 at = from.add(delta.scale((double) i / steps));
            BlockPos pos = BlockPos.containing(at);
            BlockState state = getBlockState(pos);
            if (context.blocks(state)) {
                return new BlockHitResult(at, net.minecraft.core.Direction.getNearest(-delta.x, -delta.y, -delta.z), pos, false);
            }
        }
        return BlockHitResult.miss(to, net.minecraft.core.Direction.getNearest(delta.x, delta.y, delta.z), BlockPos.containing(to));
    }

    // ---- entities ----

    /** Adds the entity (posting EntityJoinLevelEvent; a cancelled event keeps it out). */
    public boolean addFreshEntity(Entity entity) {
        if (entity == null || entity.isRemoved()) {
            return false;
        }
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.EntityJoinLevelEvent(entity, this)).isCanceled()) {
            return false;
        }
        if (entity.level() != this) {
            entity.setLevel(this);
        }
        entities.put(entity.getId(), entity);
        return true;
    }

    /** Takes the entity out of this level (used when it is removed or changes level). */
    public void removeEntity(Entity entity) {
        entities.remove(entity.getId(), entity);
    }

    /** Live entities of this level, in join order; removed ones are dropped here. */
    public List<Entity> getAllEntities() {
        entities.values().removeIf(e -> e.isRemoved() || e.level() != this);
        return new ArrayList<>(entities.values());
    }

    public Iterable<Entity> entitiesForRendering() {
        return getAllEntities();
    }

    public Entity getEntity(int id) {
        Entity e = entities.get(id);
        return e != null && !e.isRemoved() && e.level() == this ? e : null;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity e : getAllEntities()) {
            if (e.getUUID().equals(uuid)) {
                return e;
            }
        }
        return null;
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (e instanceof Player p) {
                out.add(p);
            }
        }
        return out;
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Player p : players()) {
            if (p.getUUID().equals(uuid)) {
                return p;
            }
        }
        return null;
    }

    public Player getNearestPlayer(Entity entity, double distance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, false);
    }

    /**
     * creativePlayers is ignored and spectators count, unlike Minecraft, which filters out
     * spectators, and creative players when asked.
     */
    public Player getNearestPlayer(double x, double y, double z, double distance, boolean creativePlayers) {
        Player best = null;
        double bestSq = Double.MAX_VALUE;
        for (Player p : players()) {
            double d = p.distanceToSqr(x, y, z);
            if ((distance < 0.0 || d < distance * distance) && d < bestSq) {
                best = p;
                bestSq = d;
            }
        }
        return best;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (type.isInstance(e) && box.intersects(e.getBoundingBox())) {
                T t = type.cast(e);
                if (filter.test(t)) {
                    out.add(t);
                }
            }
        }
        return out;
    }

    public List<Entity> getEntities(Entity except, AABB box) {
        return getEntities(except, box, e -> true);
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (e != except && box.intersects(e.getBoundingBox()) && filter.test(e)) {
                out.add(e);
            }
        }
        return out;
    }

    /**
     * Does nothing here; Minecraft sends the event to watching clients.
     */
    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return explode(source, x, y, z, radius, false, interaction);
    }

    /** Hurts living entities within twice the radius (the source entity aside), scaled by distance; blocks are left as they are. */
    public Explosion explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        // Cover between an entity and the centre is not checked and nobody is pushed, unlike
        // Minecraft, which scales impact by exposure and applies knockback.
        Explosion explosion = new Explosion(this, source, x, y, z, radius, fire);
        if (!isClientSide) {
            double reach = radius * 2.0;
            AABB box = new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach);
            DamageSource src = damageSources().explosion(source, source);
            for (LivingEntity e : getEntitiesOfClass(LivingEntity.class, box, living -> living != source)) {
                double dist = Math.sqrt(e.distanceToSqr(x, y, z)) / reach;
                if (dist <= 1.0) {
                    double impact = 1.0 - dist;
                    float damage = (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0);
                    e.hurt(src, damage);
                    explosion.getHitEntities().add(e);
                }
            }
        }
        return explosion;
    }

    // ---- effects (nothing is shown) ----

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source) {
    }

    public void playSound(Player except, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void addAlwaysVisibleParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void levelEvent(int type, BlockPos pos, int data) {
    }

    public void levelEvent(Player except, int type, BlockPos pos, int data) {
    }

    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
    }

    // ---- ticking ----

    /** One game tick of this level: time advances. ServerLevel adds entity ticks and events. */
    public void tickTime() {
        gameTime++;
        if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) {
            dayTime++;
        }
    }

    public Collection<BlockEntity> getBlockEntities() {
        return new ArrayList<>(blockEntities.values());
    }

    public static enum ExplosionInteraction {
        NONE,
        BLOCK,
        MOB,
        TNT,
        TRIGGER
    }
}
