// Stand-in for Minecraft's Entity: only what Tensura Minesura calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity implements SyncedDataHolder {
    private static int nextId = 1;

    private final EntityType<?> type;
    private Level level;
    private int id = nextId++;
    private UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;

    private double x;
    private double y;
    private double z;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    private Vec3 deltaMovement = new Vec3(0.0, 0.0, 0.0);
    private AABB bb = new AABB(0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
    private EntityDimensions dimensions;
    private Pose pose = Pose.STANDING;

    public int tickCount;
    public int invulnerableTime;
    public boolean hurtMarked;
    public boolean hasImpulse;
    public boolean noPhysics;
    public float fallDistance;
    private boolean onGround;

    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private final Set<String> tags = new HashSet<>();
    private Component customName;
    private boolean customNameVisible;
    private boolean noGravity;
    private boolean silent;
    private boolean invisible;
    private boolean invulnerable;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private int remainingFireTicks;
    private int ticksFrozen;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    /** While not null, items this entity spawns go here instead of into the level (death drops). */
    protected List<ItemEntity> capturedDrops;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type != null ? type.getDimensions() : EntityDimensions.scalable(0.6F, 1.8F);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0.0, 0.0, 0.0);
    }

    // --- identity ---------------------------------------------------------

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    public String getScoreboardName() {
        return getStringUUID();
    }

    public boolean is(Entity other) {
        return this == other;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public MinecraftServer getServer() {
        return level == null ? null : level.getServer();
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public RandomSource getRandom() {
        return random;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }

    // --- names, tags, data ------------------------------------------------

    public Component getName() {
        return customName != null ? customName : getTypeName();
    }

    protected Component getTypeName() {
        return type != null ? type.getDescription() : Component.literal(getClass().getSimpleName());
    }

    public Component getDisplayName() {
        return getName();
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component name) {
        this.customName = name;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    public Set<String> getTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return tags.remove(tag);
    }

    public void sendSystemMessage(Component message) {
    }

    public void addAdditionalSaveData(CompoundTag tag) {
    }

    /** Reads position, rotation, tags and persistent data from the tag, then the subclass's own data. */
    public void load(CompoundTag tag) {
        if (tag.contains("Pos")) {
            ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
            if (pos.size() == 3) {
                setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
                xo = xOld = x;
                yo = yOld = y;
                zo = zOld = z;
            }
        }
        if (tag.contains("Rotation")) {
            ListTag rotation = tag.getList("Rotation", Tag.TAG_FLOAT);
            if (rotation.size() == 2) {
                setYRot(rotation.getFloat(0));
                setXRot(rotation.getFloat(1));
            }
        }
        if (tag.contains("Tags")) {
            tags.clear();
            ListTag list = tag.getList("Tags", Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) {
                tags.add(list.getString(i));
            }
        }
        if (tag.contains("NeoForgeData")) {
            persistentData = tag.getCompound("NeoForgeData").copy();
        }
        if (tag.contains("Invulnerable")) {
            invulnerable = tag.getBoolean("Invulnerable");
        }
        if (tag.contains("Silent")) {
            silent = tag.getBoolean("Silent");
        }
        if (tag.contains("NoGravity")) {
            noGravity = tag.getBoolean("NoGravity");
        }
        readAdditionalSaveData(tag);
    }

    public void readAdditionalSaveData(CompoundTag tag) {
    }

    // --- position, rotation, motion ---------------------------------------

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double getY(double scale) {
        return y + getBbHeight() * scale;
    }

    public double getX(double scale) {
        return x + getBbWidth() * scale;
    }

    public double getZ(double scale) {
        return z + getBbWidth() * scale;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.bb = makeBoundingBox();
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        setYRot(yRot);
        setXRot(xRot);
    }

    public void moveTo(double x, double y, double z) {
        moveTo(x, y, z, yRot, xRot);
    }

    public void moveTo(Vec3 pos) {
        moveTo(pos.x, pos.y, pos.z);
    }

    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getYHeadRot() {
        return 0.0F;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    /** Turns to face the target from the anchor (eyes or feet). */
    public void lookAt(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor.apply(this);
        double dx = target.x - from.x;
        double dy = target.y - from.y;
        double dz = target.z - from.z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        setXRot(wrapDegrees((float) (-(Math.atan2(dy, horizontal) * (180.0 / Math.PI)))));
        setYRot(wrapDegrees((float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F));
        setYHeadRot(getYRot());
        xRotO = getXRot();
        yRotO = getYRot();
    }

    private static float wrapDegrees(float degrees) {
        float d = degrees % 360.0F;
        if (d >= 180.0F) {
            d -= 360.0F;
        }
        if (d < -180.0F) {
            d += 360.0F;
        }
        return d;
    }

    public Vec3 getLookAngle() {
        return calculateViewVector(xRot, yRot);
    }

    public Vec3 getViewVector(float partialTick) {
        // The partial tick is ignored here: the current rotation is used, whereas Minecraft
        // interpolates between the previous and current rotation.
        return calculateViewVector(xRot, yRot);
    }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = xRot * (Math.PI / 180.0);
        double yaw = -yRot * (Math.PI / 180.0);
        double cosYaw = Math.cos(yaw);
        double sinYaw = Math.sin(yaw);
        double cosPitch = Math.cos(pitch);
        double sinPitch = Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    public float getEyeHeight() {
        return dimensions.eyeHeight();
    }

    public double getEyeY() {
        return y + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, getEyeY(), z);
    }

    public Vec3 getEyePosition(float partialTick) {
        // The partial tick is ignored, so this gives the current eye position rather than one
        // interpolated from the previous tick's position as in Minecraft.
        return getEyePosition();
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        this.deltaMovement = new Vec3(x, y, z);
    }

    public void addDeltaMovement(Vec3 motion) {
        this.deltaMovement = new Vec3(deltaMovement.x + motion.x, deltaMovement.y + motion.y, deltaMovement.z + motion.z);
    }

    public void push(double x, double y, double z) {
        addDeltaMovement(new Vec3(x, y, z));
        this.hasImpulse = true;
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public void resetFallDistance() {
        this.fallDistance = 0.0F;
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.x, other.y, other.z);
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    // --- size -------------------------------------------------------------

    public AABB getBoundingBox() {
        return bb;
    }

    public void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    protected AABB makeBoundingBox() {
        double half = dimensions.width() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + dimensions.height(), z + half);
    }

    public float getBbWidth() {
        return dimensions.width();
    }

    public float getBbHeight() {
        return dimensions.height();
    }

    public EntityDimensions getDimensions(Pose pose) {
        return type != null ? type.getDimensions() : EntityDimensions.scalable(0.6F, 1.8F);
    }

    public void refreshDimensions() {
        this.dimensions = getDimensions(pose);
        this.bb = makeBoundingBox();
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
        refreshDimensions();
    }

    // --- flags ------------------------------------------------------------

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
    }

    public boolean isCrouching() {
        // Unlike Minecraft, which checks for the crouching pose, this stub reports the shift-key
        // flag.
        return shiftKeyDown;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /** Water (a placed water block) at the entity's feet or eyes. */
    public boolean isInWater() {
        // Unlike Minecraft, which uses a touching-water flag updated each tick from the fluids the
        // bounding box overlaps, this stub checks only the block at the feet and the block at eye
        // height.
        if (level() == null) return false;
        net.minecraft.world.level.material.Fluid water = net.minecraft.world.level.material.Fluids.WATER;
        return level().getFluidState(blockPosition()).is(water)
                || level().getFluidState(BlockPos.containing(getX(), getEyeY(), getZ())).is(water);
    }

    public boolean isInLava() {
        // Always false in this stub; Minecraft checks the lava around the entity.
        return false;
    }

    public boolean isInWaterOrRain() {
        return isInWater() || isInRain();
    }

    public boolean isInWaterRainOrBubble() {
        // Bubble columns are not considered here, unlike Minecraft.
        return isInWater() || isInRain();
    }

    /** Rain falls on the entity's block or the one above it. */
    protected boolean isInRain() {
        BlockPos pos = blockPosition();
        return level() != null && (level().isRainingAt(pos) || level().isRainingAt(pos.above()));
    }

    public boolean isInWaterOrBubble() {
        // Bubble columns are not considered here, unlike Minecraft.
        return isInWater();
    }

    public boolean isInLiquid() {
        return isInWater() || isInLava();
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0;
    }

    /** Whether the renderer draws the fire overlay on this entity: burning and not a spectator. */
    public boolean displayFireAnimation() {
        return isOnFire() && !isSpectator();
    }

    public void clearFire() {
        this.remainingFireTicks = 0;
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public void igniteForSeconds(float seconds) {
        this.remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20.0F));
    }

    public int getTicksFrozen() {
        return ticksFrozen;
    }

    public void setTicksFrozen(int ticks) {
        this.ticksFrozen = ticks;
    }

    public int getTicksRequiredToFreeze() {
        return 140;
    }

    public boolean isFullyFrozen() {
        return ticksFrozen >= getTicksRequiredToFreeze();
    }

    /**
     * Plays nothing in this stub, whereas Minecraft plays the sound at the entity unless it is
     * silent.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) {
    }

    public boolean shouldShowName() {
        return isCustomNameVisible() && hasCustomName();
    }

    /** Drops the stack as an item entity here (into the captured drops while dying). */
    public ItemEntity spawnAtLocation(ItemStack stack) {
        return spawnAtLocation(stack, 0.0F);
    }

    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level == null || level.isClientSide()) {
            return null;
        }
        // Unlike Minecraft, no default pickup delay is set on the dropped item.
        ItemEntity item = new ItemEntity(level, x, y + yOffset, z, stack);
        if (capturedDrops != null) {
            capturedDrops.add(item);
        } else {
            level.addFreshEntity(item);
        }
        return item;
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    public boolean isAlliedTo(Entity other) {
        // Always false in this stub; Minecraft compares scoreboard teams.
        return false;
    }

    // --- riding -----------------------------------------------------------

    public Entity getVehicle() {
        return vehicle;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public List<Entity> getPassengers() {
        return passengers;
    }

    public boolean startRiding(Entity vehicle) {
        // Only self-riding and a null vehicle are refused here; the vehicle's own checks on
        // accepting a passenger and checks on riding chains, which Minecraft applies, are skipped.
        if (vehicle == this || vehicle == null) {
            return false;
        }
        stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public void unRide() {
        ejectPassengers();
        stopRiding();
    }

    public void ejectPassengers() {
        for (Entity passenger : new ArrayList<>(passengers)) {
            passenger.stopRiding();
        }
    }

    // --- life -------------------------------------------------------------

    /** A plain entity takes no damage; living entities and others override this. */
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public void remove(RemovalReason reason) {
        if (removalReason != null) {
            return;
        }
        this.removalReason = reason;
        ejectPassengers();
        stopRiding();
        if (level != null) {
            level.removeEntity(this);
        }
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    /** One game tick; the level calls it. */
    public void tick() {
        baseTick();
    }

    public void baseTick() {
        // This stub only records previous positions and rotations and counts down timers; the fire
        // damage, freezing, fluid and portal handling of Minecraft's base tick are absent, and
        // fire ticks drop by one even for fire-immune types.
        xo = xOld = x;
        yo = yOld = y;
        zo = zOld = z;
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
    }

    public static enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK,
        UNLOADED_WITH_PLAYER,
        CHANGED_DIMENSION;

        public boolean shouldDestroy() {
            return this == KILLED || this == DISCARDED;
        }
    }
}
