/*
 * A tamable mob that carries a copied weapon stack and runs in one of four modes: a summoned
 * companion that fights with melee or a bow, a planted inert blade, an owner-orbiting striker, or
 * a scripted projectile flying between two points. The static helpers at the bottom build each
 * mode, and `tick` hands control to the matching per-mode method on the server. Summoned blades
 * and orbiters are tracked as UUID strings in two separate lists in the owner's persistent data.
 * `getActive` prunes the summoned list, and capacity, recall and death all go through that list.
 * `setWeapon` is the single entry point that syncs the stack, the held item, the infusion damage
 * bonus and the degradation attributes, so every spawn path and the save loader call it.
 */
package com.daltario.tensura_minesura.ability.skill.unique.masterartisan;

import com.daltario.tensura_minesura.ModContent;

import io.github.manasmods.tensura.item.weapon.ranged.SimpleBowItem;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Implements `RangedAttackMob` so `BowTurretGoal` can call `performRangedAttack`. The mode flags
 * below are plain fields, so they stay on the server and are never synced.
 */
public class LivingWeaponEntity extends TamableAnimal implements RangedAttackMob {
    /**
     * Synced copy of the carried stack, so clients can read it through `getWeapon`. It is written
     * only by `setWeapon`.
     */
    private static final EntityDataAccessor<ItemStack> WEAPON =
            SynchedEntityData.defineId(LivingWeaponEntity.class, EntityDataSerializers.ITEM_STACK);
    /**
     * Swing countdown. A successful hit sets it to `SWING_TICKS`, and the server lowers it by one
     * each tick. Clients read it through `getSwing`.
     */
    private static final EntityDataAccessor<Integer> SWING =
            SynchedEntityData.defineId(LivingWeaponEntity.class, EntityDataSerializers.INT);
    /**
     * With 6, a hit sets `SWING` to 6, and the server tick brings it to 0 six ticks later.
     */
    public static final int SWING_TICKS = 6;
    /**
     * Key of a single-UUID entry that `migrateLegacy` moves into `PD_LIST` and then deletes.
     */
    public static final String PD_UUID = "LivingWeaponUUID";

    public LivingWeaponEntity(EntityType<? extends LivingWeaponEntity> type, Level level) {
        super(type, level);
        // Together with `removeWhenFarAway` returning false, this keeps the blade from despawning
        // naturally.
        this.setPersistenceRequired();
    }

    /**
     * These are base values. `mirrorOwnerStats` adds modifiers on top of the health base, so a
     * summoned blade whose owner has 20 max health gets a modifier of -20 and ends at 20.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return TamableAnimal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 40.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.34D)
                .add(Attributes.ATTACK_DAMAGE, 6.0D)
                .add(Attributes.FOLLOW_RANGE, 40.0D)
                .add(Attributes.ATTACK_KNOCKBACK, 0.5D);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win when goals share flags. Floating comes first so the blade never
        // drowns, and sitting outranks both attack goals.
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(2, new SitWhenOrderedToGoal(this));
        // Bows shoot from range; other weapons fall through to the normal melee attack.
        this.goalSelector.addGoal(3, new BowTurretGoal(this));
        // The true flag makes the melee goal keep chasing a target it has lost sight of. Because
        // this goal and `BowTurretGoal` both claim MOVE and LOOK, melee only runs while the bow
        // goal can't.
        this.goalSelector.addGoal(4, new MeleeAttackGoal(this, 1.25D, true));
        // The blade starts following once it is more than 8 blocks from its owner and stops within
        // 2 blocks.
        this.goalSelector.addGoal(5, new FollowOwnerGoal(this, 1.4D, 8.0F, 2.0F));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));

        // Defending the owner comes first, then joining the owner's attacks, then plain
        // retaliation.
        this.targetSelector.addGoal(1, new OwnerHurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new OwnerHurtTargetGoal(this));
        this.targetSelector.addGoal(3, new HurtByTargetGoal(this));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Until `setWeapon` runs, the blade carries an empty stack.
        builder.define(WEAPON, ItemStack.EMPTY);
        builder.define(SWING, 0);
    }

    public ItemStack getWeapon() { return this.entityData.get(WEAPON); }
    public int getSwing() { return this.entityData.get(SWING); }

    @Override
    public void tick() {
        super.tick();
        // All mode logic and the swing countdown run only on the server. Clients see the effects
        // through synced data and position updates.
        if (!this.level().isClientSide()) {
            int s = this.entityData.get(SWING);
            if (s > 0) this.entityData.set(SWING, s - 1);
            // The mode checks run in the order projectile, orbit, planted, and each one returns. A
            // summoned blade matches none of them, so only the vanilla AI and its goals drive it.
            if (this.projectile) { tickDecorative(); return; }
            if (this.orbiting) { tickOrbit(); return; }
            if (this.planted) {
                // The counter is decremented before the test, so a lifetime of N discards the
                // blade on the Nth server tick, and a lifetime of 1 discards it on the first tick.
                if (--this.plantedLifeTicks <= 0) this.discard();
                return;
            }
        }
    }

    private boolean planted = false;
    public boolean isPlanted() { return this.planted; }
    /**
     * `plant` sets this lifetime, or it is read from the save, and both paths clamp it to at least
     * 1.
     */
    private int plantedLifeTicks = 1;

    /** Places an inert, invulnerable blade at {@code pos} (sunk slightly into the ground), facing
     *  {@code yaw}, owned by {@code owner}; it despawns after {@code maxLifeTicks}. */
    public static LivingWeaponEntity plant(ServerLevel level, ServerPlayer owner, ItemStack weapon, Vec3 pos, float yaw, float pitch, int maxLifeTicks) {
        // `create` can return null, and this method then returns null, so callers must check the
        // result.
        LivingWeaponEntity w = ModContent.LIVING_WEAPON.get().create(level);
        if (w == null) return null;
        // The blade is placed 0.9 blocks below `pos`, so it appears stuck into the ground.
        w.moveTo(pos.x, pos.y - 0.9, pos.z, yaw, pitch);
        w.setOwnerUUID(owner.getUUID());
        w.setWeapon(weapon.copy());
        // Clearing every movement and target goal leaves the planted blade with no AI behaviour at
        // all.
        w.goalSelector.removeAllGoals(g -> true);
        w.targetSelector.removeAllGoals(g -> true);
        w.setNoGravity(true);
        w.noPhysics = true;
        w.setInvulnerable(true);
        w.setSilent(true);
        w.planted = true;
        // Zero or negative lifetimes become 1, so the blade always lasts at least one tick.
        w.plantedLifeTicks = Math.max(1, maxLifeTicks);
        w.yBodyRot = yaw; w.yHeadRot = yaw;
        // Setting the previous-tick rotations equal to the current ones means there is no turn to
        // interpolate on the blade's first tick.
        w.yBodyRotO = yaw; w.yHeadRotO = yaw; w.yRotO = yaw; w.xRotO = pitch;
        level.addFreshEntity(w);
        return w;
    }

    /**
     * These defaults apply only until `configureOrbit` overwrites them. Every field except the
     * strike timer is written to the save.
     */
    private boolean orbiting = false;
    private int orbitIndex;
    private int orbitCount = 1;
    private double orbitRadius = 2.5D;
    private double orbitStrikeRange = 2.2D;
    private double orbitAngularSpeed = 0.04D;
    private int orbitStrikeCooldownTicks = 15;
    /**
     * Ticks left before the next strike attempt. The timer starts at 0, so the first strike can
     * happen at once.
     */
    private int orbitStrikeTimer = 0;

    /** Turns this blade into an orbiting, auto-striking, invulnerable satellite of its owner. */
    public void configureOrbit(int index, int count, double radius, double strikeRange, int strikeCooldownTicks, double angularSpeed) {
        this.orbiting = true;
        this.orbitIndex = index;
        // The count is clamped to at least 1 because it divides the circle in `tickOrbit`, so a
        // count of 0 can't cause a division by zero.
        this.orbitCount = Math.max(1, count);
        this.orbitRadius = radius;
        this.orbitStrikeRange = strikeRange;
        this.orbitStrikeCooldownTicks = strikeCooldownTicks;
        this.orbitAngularSpeed = angularSpeed;
        // Goals are removed because `tickOrbit` sets the position directly every tick, and any AI
        // movement would fight that.
        this.goalSelector.removeAllGoals(g -> true);
        this.targetSelector.removeAllGoals(g -> true);
        this.setNoGravity(true);
        this.noPhysics = true;
        this.setInvulnerable(true);
        this.setSilent(true);
    }

    private void tickOrbit() {
        // The blade discards itself as soon as its owner can't be resolved as a living entity or
        // has died.
        if (!(this.getOwner() instanceof LivingEntity owner) || !owner.isAlive()) { this.discard(); return; }
        // The angle advances `orbitAngularSpeed` radians per game tick, and each index is offset
        // by an equal share of the circle. For example, with 4 blades, index 1 sits π/2 ahead, and
        // at 0.04 rad per tick a full lap takes about 157 ticks.
        double angle = this.level().getGameTime() * this.orbitAngularSpeed + this.orbitIndex * (2.0D * Math.PI / this.orbitCount);
        double x = owner.getX() + Math.cos(angle) * this.orbitRadius;
        double z = owner.getZ() + Math.sin(angle) * this.orbitRadius;
        // The blade orbits at 60% of the owner's height and bobs ±0.25 blocks, with two bobs per
        // lap because `angle` is doubled.
        double y = owner.getY() + owner.getBbHeight() * 0.6D + Math.sin(angle * 2.0D) * 0.25D;
        this.setPos(x, y, z);
        // The yaw is derived from the orbit angle, so the blade's facing turns by the same amount
        // as it moves around the owner.
        float yaw = (float) Math.toDegrees(-angle) + 90.0F;
        this.setYRot(yaw);
        this.yBodyRot = yaw;
        this.yHeadRot = yaw;
        // The timer is decremented before any strike check. With a cooldown of 15, the next check
        // therefore comes 16 ticks after a strike.
        if (this.orbitStrikeTimer > 0) { this.orbitStrikeTimer--; return; }
        // When nothing is in range, the timer stays at 0 and the blade searches again next tick.
        LivingEntity target = findStrikeTarget(owner, x, y, z);
        if (target != null) {
            this.lookAt(target, 180.0F, 180.0F);
            // This goes through the overridden `doHurtTarget`, so the damage includes the infusion
            // bonus and a landed hit plays the swing and effects.
            this.doHurtTarget(target);
            this.orbitStrikeTimer = this.orbitStrikeCooldownTicks;
        }
    }

    /**
     * Searches a cube of half-size `orbitStrikeRange` around the orbit point and returns the first
     * match in the level's query order, not the nearest one. The owner, the blade itself, other
     * living weapons, dead entities and anything allied to the owner are excluded.
     */
    private LivingEntity findStrikeTarget(LivingEntity owner, double x, double y, double z) {
        AABB box = new AABB(x - this.orbitStrikeRange, y - this.orbitStrikeRange, z - this.orbitStrikeRange,
                x + this.orbitStrikeRange, y + this.orbitStrikeRange, z + this.orbitStrikeRange);
        for (LivingEntity e : this.level().getEntitiesOfClass(LivingEntity.class, box, t -> t != owner && t != this && t.isAlive() && !(t instanceof LivingWeaponEntity) && !t.isAlliedTo(owner))) {
            return e;
        }
        return null;
    }

    private boolean projectile = false;
    private Vec3 scriptStart, scriptEnd;
    private int scriptTicks = 0, scriptDuration = 1;
    private double projectileHitRadius = 0.6D;
    private boolean hasHit = false;
    private Consumer<LivingEntity> onHit;

    /** Spawns this blade as a scripted projectile that travels {@code from}->{@code to} over {@code durationTicks}.
     *  It calls {@code onHit} on the first hostile it touches and despawns when the flight ends. */
    public static LivingWeaponEntity spawnProjectile(ServerLevel level, ServerPlayer owner, ItemStack weapon, Vec3 from, Vec3 to, int durationTicks, Consumer<LivingEntity> onHit) {
        LivingWeaponEntity w = ModContent.LIVING_WEAPON.get().create(level);
        if (w == null) return null;
        w.moveTo(from.x, from.y, from.z, 0.0F, 0.0F);
        w.setOwnerUUID(owner.getUUID());
        w.setWeapon(weapon.copy());
        w.goalSelector.removeAllGoals(g -> true);
        w.targetSelector.removeAllGoals(g -> true);
        w.setNoGravity(true);
        w.noPhysics = true;
        w.setInvulnerable(true);
        w.setSilent(true);
        w.projectile = true;
        w.scriptStart = from;
        w.scriptEnd = to;
        // The duration is clamped to at least 1 because `tickDecorative` divides by it.
        w.scriptDuration = Math.max(1, durationTicks);
        // When `onHit` is null, `tickDecorative` skips the contact check, and the blade just flies
        // and vanishes.
        w.onHit = onHit;
        level.addFreshEntity(w);
        return w;
    }

    private void tickDecorative() {
        this.scriptTicks++;
        // `t` is the fraction of the flight done. For example, on tick 5 of a 10-tick flight t is
        // 0.5, so the blade sits halfway, and t is capped at 1 for the last tick.
        float t = Math.min(1.0F, (float) this.scriptTicks / this.scriptDuration);
        Vec3 pos = this.scriptStart.lerp(this.scriptEnd, t);
        this.setPos(pos.x, pos.y, pos.z);
        Vec3 dir = this.scriptEnd.subtract(this.scriptStart);
        // Rotation is skipped when start and end lie less than 0.01 blocks apart, where the
        // direction vector gives no meaningful angle.
        if (dir.lengthSqr() > 1.0E-4D) {
            // `atan2(-dx, dz)` matches Minecraft's yaw, where 0 faces +z. The negated pitch makes
            // a rising flight look upward.
            this.setYRot((float) Math.toDegrees(Math.atan2(-dir.x, dir.z)));
            double horiz = Math.sqrt(dir.x * dir.x + dir.z * dir.z);
            this.setXRot((float) -Math.toDegrees(Math.atan2(dir.y, horiz)));
        }
        // contact check — apply the hit only once per flight
        if (!this.hasHit && this.onHit != null) {
            LivingEntity hit = findProjectileTarget(pos);
            if (hit != null) {
                this.hasHit = true;
                this.onHit.accept(hit);
                impactParticles(pos);
            }
        }
        // The flight always ends with one particle burst: at the contact point if something was
        // hit, otherwise here at the end point.
        if (this.scriptTicks >= this.scriptDuration) {
            if (!this.hasHit) impactParticles(pos);
            this.discard();
        }
    }

    private LivingEntity findProjectileTarget(Vec3 pos) {
        AABB box = new AABB(pos.x - this.projectileHitRadius, pos.y - this.projectileHitRadius, pos.z - this.projectileHitRadius,
                pos.x + this.projectileHitRadius, pos.y + this.projectileHitRadius, pos.z + this.projectileHitRadius);
        // The box has half-size 0.6 around the current position. The ally check applies only when
        // the owner resolves to a `LivingEntity`, and the owner, this blade, other living weapons
        // and dead entities are always skipped.
        for (LivingEntity e : this.level().getEntitiesOfClass(LivingEntity.class, box, t -> t != this.getOwner() && t != this && t.isAlive() && !(t instanceof LivingWeaponEntity) && t.getBoundingBox().intersects(box) && !(this.getOwner() instanceof LivingEntity o && t.isAlliedTo(o)))) {
            return e;
        }
        return null;
    }

    private void impactParticles(Vec3 pos) {
        if (this.level() instanceof ServerLevel sl) {
            // Sends 6 crit particles spread 0.3 on each axis with speed 0.15. Off a server level,
            // nothing is shown.
            sl.sendParticles(ParticleTypes.CRIT, pos.x, pos.y, pos.z, 6, 0.3, 0.3, 0.3, 0.15);
        }
    }

    /** On a successful hit, triggers the swing animation and the grade-coloured hit effects. */
    @Override
    public boolean doHurtTarget(Entity target) {
        // The vanilla result tells whether the hit landed, and the swing and effects only play
        // when it did.
        boolean hit = super.doHurtTarget(target);
        if (hit && !this.level().isClientSide()) {
            // Each landed hit resets the countdown to `SWING_TICKS`, even if a swing is still
            // running.
            this.entityData.set(SWING, SWING_TICKS);
            spawnHitEffects(target);
        }
        return hit;
    }

    private void spawnHitEffects(Entity target) {
        if (!(this.level() instanceof ServerLevel sl)) return;
        // The effects are centred at 60% of the target's height, the same height factor the orbit
        // uses for the owner.
        double x = target.getX(), y = target.getY() + target.getBbHeight() * 0.6D, z = target.getZ();
        // vanilla-style strike flourish
        sl.sendParticles(ParticleTypes.SWEEP_ATTACK, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
        sl.sendParticles(ParticleTypes.CRIT, x, y, z, 8, 0.3, 0.3, 0.3, 0.25);
        sl.sendParticles(ParticleTypes.ENCHANTED_HIT, x, y, z, 10, 0.3, 0.3, 0.3, 0.1);
        // tinted by the weapon's infusion grade (grade 1 colour when not infused)
        int grade = ArtisanInfusion.gradeOf(this.getWeapon());
        // A negative grade is treated as grade 1 for the colour. The packed RGB is split into 0–1
        // floats, so 0xFF8000 gives about (1.0, 0.50, 0.0).
        int rgb = ArtisanInfusion.color(grade < 0 ? 1 : grade);
        DustParticleOptions dust = new DustParticleOptions(new Vector3f(
                ((rgb >> 16) & 0xFF) / 255.0F, ((rgb >> 8) & 0xFF) / 255.0F, (rgb & 0xFF) / 255.0F), 1.2F);
        sl.sendParticles(dust, x, y, z, 12, 0.35, 0.35, 0.35, 0.02);
        sl.playSound(null, x, y, z, SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.7F, 1.3F);
    }

    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        // The ammo is a fresh plain arrow each shot, so no inventory is read or consumed.
        ItemStack weapon = this.getWeapon();
        ItemStack ammo = new ItemStack(Items.ARROW);
        AbstractArrow arrow;
        if (weapon.getItem() instanceof SimpleBowItem simpleBow) {
            // Tensura bows set their own base arrow damage.
            ArrowItem arrowItem = ammo.getItem() instanceof ArrowItem ai ? ai : (ArrowItem) Items.ARROW;
            arrow = arrowItem.createArrow(this.level(), ammo, this, weapon);
            // `createArrow` takes no power value, so the arrow's base damage is set from the bow
            // item instead.
            arrow.setBaseDamage(simpleBow.getBaseDamage());
        } else {
            // Other bows use the vanilla mob-arrow helper, which takes the `power` value and the
            // weapon stack.
            arrow = ProjectileUtil.getMobArrow(this, ammo, power, weapon);
        }
        if (weapon.getItem() instanceof ProjectileWeaponItem weaponItem) {
            // The weapon item gets a chance to adjust or replace the arrow before it is aimed.
            arrow = weaponItem.customArrow(arrow, ammo, weapon);
        }
        double dx = target.getX() - this.getX();
        // The shot aims at a third of the target's height, measured from the arrow's own spawn
        // height.
        double dy = target.getY(0.3333333333333333D) - arrow.getY();
        double dz = target.getZ() - this.getZ();
        double horizontalDist = Math.sqrt(dx * dx + dz * dz);
        // Adding 20% of the horizontal distance to the vertical aim arcs the shot. A level target
        // 10 blocks away is aimed 2 blocks high, at velocity 1.6 with inaccuracy 4.
        arrow.shoot(dx, dy + horizontalDist * 0.2D, dz, 1.6F, 4.0F);
        // The sound pitch is 1 divided by a random value in [0.8, 1.2), so it lies between about
        // 0.83 and 1.25.
        this.playSound(SoundEvents.ARROW_SHOOT, 1.0F, 1.0F / (this.getRandom().nextFloat() * 0.4F + 0.8F));
        this.level().addFreshEntity(arrow);
    }

    /** Every blade can fire whatever projectile weapon it carries. */
    public boolean canFireProjectileWeapon(ProjectileWeaponItem weaponItem) {
        return true;
    }

    /** Full draw time and release power for the carried weapon; other bows use vanilla's 20-tick draw. */
    private static int fullChargeTicksOf(ItemStack weapon) {
        // Any stack that isn't a `SimpleBowItem` uses vanilla's 20-tick draw.
        return weapon.getItem() instanceof SimpleBowItem simple ? simple.getChargeTicks() : 20;
    }

    private static float fullPowerOf(ItemStack weapon) {
        // For a vanilla bow, `getPowerForTime(20)` is the full-draw power of 1.0.
        return weapon.getItem() instanceof SimpleBowItem simple ? simple.getMaxPower() : BowItem.getPowerForTime(20);
    }

    private static boolean isBow(ItemStack stack) {
        // Only `BowItem` instances count, so crossbows and other weapons leave the fighting to
        // `MeleeAttackGoal`.
        return stack.getItem() instanceof BowItem;
    }

    /** Ranged attack for bow weapons: moves into range with line of sight, stands still,
     *  draws fully and looses, then repeats. */
    private static final class BowTurretGoal extends Goal {
        /**
         * Stored squared, so it can be compared directly against `distanceToSqr` without a square
         * root.
         */
        private static final double ATTACK_RADIUS_SQR = 15 * 15;
        private final LivingWeaponEntity mob;
        private int chargedTicks;

        BowTurretGoal(LivingWeaponEntity mob) {
            this.mob = mob;
            // Claiming MOVE and LOOK makes this goal exclusive with the lower-priority melee goal.
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Continuing uses the same test, so the goal stops as soon as the target clears or the
            // weapon stops being a bow.
            return this.mob.getTarget() != null && isBow(this.mob.getWeapon());
        }

        @Override
        public boolean canContinueToUse() {
            return canUse();
        }

        @Override
        public void start() {
            this.mob.setAggressive(true);
            this.chargedTicks = 0;
        }

        @Override
        public void stop() {
            this.mob.setAggressive(false);
            // Releasing the item here stops a half-drawn bow from staying drawn after the goal
            // ends.
            this.mob.stopUsingItem();
            this.chargedTicks = 0;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // The goal runs every tick, so `chargedTicks` counts real server ticks and matches
            // `fullChargeTicksOf`.
            return true;
        }

        @Override
        public void tick() {
            LivingEntity target = this.mob.getTarget();
            if (target == null) return;
            double distSq = this.mob.distanceToSqr(target.getX(), target.getY(), target.getZ());
            // Line of sight is read once per tick and reused for both the movement choice and the
            // release choice.
            boolean sees = this.mob.getSensing().hasLineOfSight(target);
            // walk to a shooting position when too far or blocked; hold still to loose once in range
            if (distSq > ATTACK_RADIUS_SQR || !sees) {
                this.mob.getNavigation().moveTo(target, 1.0D);
            } else {
                this.mob.getNavigation().stop();
            }
            this.mob.getLookControl().setLookAt(target, 30.0F, 30.0F);

            ItemStack weapon = this.mob.getWeapon();
            // Charging counts only while the bow is drawn. Drawing starts on one tick and is
            // counted from the next, so a 20-tick draw fires on the 20th counted tick. If the
            // target is out of range or out of sight at full draw, the bow stays drawn and keeps
            // counting until both conditions hold.
            if (this.mob.isUsingItem()) {
                this.chargedTicks++;
                // Hold-to-charge: wait for the full draw, then release one full-power shot.
                if (this.chargedTicks >= fullChargeTicksOf(weapon) && sees && distSq <= ATTACK_RADIUS_SQR) {
                    this.mob.stopUsingItem();
                    this.mob.performRangedAttack(target, fullPowerOf(weapon));
                    this.chargedTicks = 0;
                }
            } else if (sees && distSq <= ATTACK_RADIUS_SQR) {
                // A draw only begins from a valid shooting position, so a blade that is still
                // walking never starts charging.
                this.mob.startUsingItem(InteractionHand.MAIN_HAND);
            }
        }
    }

    /** Sets the carried weapon (synced and held in the main hand) and scales attack damage by its infusion grade. */
    public void setWeapon(ItemStack stack) {
        // Separate copies go into the synced data and the main hand, so neither shares the
        // caller's stack.
        this.entityData.set(WEAPON, stack.copy());
        this.setItemSlot(EquipmentSlot.MAINHAND, stack.copy());
        // The drop chance is 0 so the main-hand copy is never dropped on death. `die` returns the
        // weapon through its own path instead.
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        // Extra attack damage from the weapon's infusion grade multiplier.
        AttributeInstance atk = this.getAttribute(Attributes.ATTACK_DAMAGE);
        if (atk != null) {
            // The old modifier is removed first, so switching to an uninfused weapon also clears
            // the previous bonus.
            atk.removeModifier(INFUSION_BOOST);
            int grade = ArtisanInfusion.gradeOf(stack);
            if (grade >= 0) {
                double base = ArtisanInfusion.baseValueOf(stack, Attributes.ATTACK_DAMAGE);
                // The bonus adds the multiplier's excess over 1 to the weapon's base damage. A
                // base of 8 with a multiplier of 1.5 adds 4.
                double bonus = base * (ArtisanInfusion.multiplier(grade) - 1.0D);
                // A zero bonus adds no modifier at all.
                if (bonus != 0) atk.addOrReplacePermanentModifier(new AttributeModifier(INFUSION_BOOST, bonus, AttributeModifier.Operation.ADD_VALUE));
            }
        }
        // This runs after the synced weapon is set above, because the resistances read the grade
        // from `getWeapon`.
        applyNaturalResistances();
    }

    /** Resistance and law degradation follow the weapon's infusion grade; re-applied on every weapon change. */
    private void applyNaturalResistances() {
        // The grade is passed through even when it is negative; `ArtisanInfusion` decides the
        // values.
        int grade = ArtisanInfusion.gradeOf(this.getWeapon());
        double resist = ArtisanInfusion.resistDegradation(grade);
        double law = ArtisanInfusion.lawDegradation(grade);
        setDegradation(TensuraAttributes.RESISTANCE_DEGRADATION, resist);
        setDegradation(TensuraAttributes.PHYSICAL_RESIST_DEGRADATION, resist);
        setDegradation(TensuraAttributes.LAW_DEGRADATION, law);
    }

    private void setDegradation(Holder<Attribute> attr, double value) {
        AttributeInstance inst = this.getAttribute(attr);
        // This overwrites the base value, and a mob without that attribute is skipped.
        if (inst != null) inst.setBaseValue(value);
    }

    /**
     * Using a fixed id means there is at most one infusion modifier, and each new one replaces the
     * last.
     */
    private static final ResourceLocation INFUSION_BOOST = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "living_weapon_infusion");

    /**
     * A fixed id, so re-mirroring replaces the previous owner-matching modifier instead of
     * stacking another.
     */
    private static final ResourceLocation OWNER_MIRROR = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "living_weapon_owner_mirror");
    public static final String PD_LIST = "LivingWeaponList";
    /**
     * Orbiters use their own list, so they never count toward the summon capacity and are never
     * touched by recall or `getActive`.
     */
    public static final String PD_ORBITER_LIST = "BoundlessArmoryOrbiters";

    /** Matches the blade's max health, armor and armor toughness to its owner's by adding the
     *  difference from its base as a modifier, then heals it to the new max health. */
    void mirrorOwnerStats(ServerPlayer owner) {
        mirrorAttribute(Attributes.MAX_HEALTH, owner.getAttributeValue(Attributes.MAX_HEALTH));
        mirrorAttribute(Attributes.ARMOR, owner.getAttributeValue(Attributes.ARMOR));
        mirrorAttribute(Attributes.ARMOR_TOUGHNESS, owner.getAttributeValue(Attributes.ARMOR_TOUGHNESS));
        // The blade is healed only after the new max health is in place, so it starts at full
        // health.
        this.setHealth(this.getMaxHealth());
    }

    private void mirrorAttribute(Holder<Attribute> attr, double ownerValue) {
        AttributeInstance inst = this.getAttribute(attr);
        if (inst == null) return;
        // The delta is measured from the base, so base plus this modifier equals the owner's
        // value. For example, armor with a base of 0 and an owner at 15 gets +15, and any other
        // modifiers add on top.
        double delta = ownerValue - inst.getBaseValue();
        // The modifier is removed before being re-added, so a zero delta leaves no leftover
        // modifier from an earlier mirror.
        inst.removeModifier(OWNER_MIRROR);
        if (delta != 0) inst.addOrReplacePermanentModifier(new AttributeModifier(OWNER_MIRROR, delta, AttributeModifier.Operation.ADD_VALUE));
    }

    @Override
    public void die(DamageSource source) {
        // Orbiters, projectiles and plants die without returning their weapon.
        if (this.orbiting || this.projectile || this.planted) { super.die(source); return; }
        if (!this.level().isClientSide()) {
            ItemStack w = this.getWeapon().copy();
            if (!w.isEmpty()) {
                // The weapon comes back on the verge of breaking.
                if (w.isDamageableItem()) w.setDamageValue(w.getMaxDamage() - 1);
                ServerPlayer owner = this.getServer().getPlayerList().getPlayer(this.getOwnerUUID()); // in any dimension
                if (owner != null && owner.isAlive()) {
                    // The blade is removed from the owner's list first, so it stops counting
                    // toward capacity.
                    removeFromList(owner, this.getUUID());
                    // If the owner's inventory is full, the weapon is dropped at their position.
                    if (!owner.getInventory().add(w)) owner.drop(w, false);
                    owner.displayClientMessage(Component.literal("§6[Living Weapon] §cYour blade was destroyed — it returns to your hand, barely holding together."), true);
                    if (owner.level() instanceof ServerLevel sl) sl.playSound(null, owner.blockPosition(), SoundEvents.ITEM_BREAK, SoundSource.PLAYERS, 0.9F, 0.8F);
                } else {
                    // With no online, living owner, the weapon drops where the blade died.
                    this.spawnAtLocation(w);
                }
            }
        }
        super.die(source);
    }

    @Override
    public boolean removeWhenFarAway(double dist) { return false; }

    // A living weapon is a weapon, not livestock: no breeding, no feeding, no lead. It still
    // sits and is ordered around by its owner.
    public boolean canBeLeashed() { return false; }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // An owner with an empty hand toggles sitting. Any other interaction falls through to the
        // `TamableAnimal` default.
        if (this.isOwnedBy(player) && player.getItemInHand(hand).isEmpty()) {
            if (!this.level().isClientSide()) {
                this.setOrderedToSit(!this.isOrderedToSit());
                // The target is cleared so a blade told to sit stops chasing. A blade told to rise
                // then waits for its target goals.
                this.setTarget(null);
                player.displayClientMessage(Component.literal(this.isOrderedToSit()
                        ? "§7The blade settles, still." : "§7The blade rises, ready."), true);
            }
            // `SUCCESS` is returned on both sides, so the interaction is consumed on the client as
            // well.
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    @Override
    public boolean isFood(ItemStack stack) { return false; }

    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob mate) { return null; }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The weapon is written only when a server level supplies the registry access that item
        // serialization needs. `saveOptional` also handles an empty stack.
        if (this.level() instanceof ServerLevel sl) {
            tag.put("Weapon", this.getWeapon().saveOptional(sl.registryAccess()));
        }
        tag.putBoolean("Planted", this.planted);
        tag.putInt("PlantedLifeTicks", this.plantedLifeTicks);
        tag.putBoolean("Orbiting", this.orbiting);
        tag.putInt("OrbitIndex", this.orbitIndex);
        tag.putInt("OrbitCount", this.orbitCount);
        tag.putDouble("OrbitRadius", this.orbitRadius);
        tag.putDouble("OrbitStrikeRange", this.orbitStrikeRange);
        tag.putInt("OrbitStrikeCooldown", this.orbitStrikeCooldownTicks);
        tag.putDouble("OrbitAngularSpeed", this.orbitAngularSpeed);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Loading goes through `setWeapon`, so the infusion modifier and degradation attributes
        // are rebuilt from the saved stack.
        if (tag.contains("Weapon")) {
            this.setWeapon(ItemStack.parseOptional(this.registryAccess(), tag.getCompound("Weapon")));
        }
        // Only `noPhysics` and the goals are restored here. Gravity, invulnerability and silence
        // are vanilla entity flags that the base save already keeps.
        if (tag.getBoolean("Planted")) {
            this.planted = true;
            this.plantedLifeTicks = Math.max(1, tag.getInt("PlantedLifeTicks"));
            this.goalSelector.removeAllGoals(g -> true);
            this.targetSelector.removeAllGoals(g -> true);
            this.noPhysics = true;
        }
        if (tag.getBoolean("Orbiting")) {
            // `configureOrbit` repeats all of the orbit setup, and the strike timer starts again
            // at 0.
            this.configureOrbit(tag.getInt("OrbitIndex"), tag.getInt("OrbitCount"), tag.getDouble("OrbitRadius"),
                    tag.getDouble("OrbitStrikeRange"), tag.getInt("OrbitStrikeCooldown"), tag.getDouble("OrbitAngularSpeed"));
        }
    }

    // === Summon API ===
    // A player may own multiple living weapons (list). Mastery 1000 raises the cap.

    /**
     * Brings the held weapon to life as a summoned blade, or with {@code recall} returns the
     * most recently summoned one to the player.
     */
    public static void use(ServerPlayer sp, boolean recall, int mastery) {
        // The method does nothing off a server level.
        if (!(sp.level() instanceof ServerLevel)) return;
        // Mastery of 1000 or more allows 2 active blades; anything lower allows 1.
        int capacity = mastery >= 1000 ? 2 : 1;
        // `getActive` also rewrites the owner's list without dead or foreign entries, so the
        // capacity check below reads the pruned list.
        List<LivingWeaponEntity> active = getActive(sp);

        if (recall) {
            if (active.isEmpty()) { sp.displayClientMessage(Component.literal("§6[Living Weapon] §7No blade to recall."), true); return; }
            // `addToList` appends, so the last entry of the list is the newest blade and recall
            // returns blades newest-first.
            recallOne(sp, active.get(active.size() - 1));
            return;
        }

        ItemStack held = sp.getMainHandItem();
        if (held.isEmpty()) { sp.displayClientMessage(Component.literal("§6[Living Weapon] §7Hold a weapon to bring it to life."), true); return; }
        // This counts the raw list, including blades not loaded in this level, so those still use
        // up capacity. Tag type 8 is the NBT string type.
        if (sp.getPersistentData().getList(PD_LIST, 8).size() >= capacity) {
            sp.displayClientMessage(Component.literal("§6[Living Weapon] §7At capacity (" + capacity + "). §8Sneak + use to recall."), true);
            return;
        }
        summon(sp, held);
    }

    private static void summon(ServerPlayer sp, ItemStack held) {
        if (!(sp.level() instanceof ServerLevel sl)) return;
        // If creation fails, the method returns early and the held weapon stays in the player's
        // hand.
        LivingWeaponEntity weapon = ModContent.LIVING_WEAPON.get().create(sl);
        if (weapon == null) return;
        weapon.moveTo(sp.getX(), sp.getY() + 0.5D, sp.getZ(), sp.getYRot(), 0.0F);
        weapon.setTame(true, false);
        weapon.setOwnerUUID(sp.getUUID());
        weapon.setWeapon(held.copy());
        // Mirroring leaves attack damage alone, so the infusion bonus set by `setWeapon` is kept.
        weapon.mirrorOwnerStats(sp);          // scale its combat stats off the owner
        // Register the player as the blade's summoner.
        IExistence ex = TensuraStorages.getExistenceFrom(weapon);
        // The summoner is recorded only when the Tensura existence storage is present on the
        // entity.
        if (ex != null) { ex.setSummoner(sp.getUUID()); ex.markDirty(); }
        sl.addFreshEntity(weapon);
        // The weapon now lives in the world, not in their hand.
        sp.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // The UUID is appended, keeping the newest blade last for recall.
        addToList(sp, weapon.getUUID());
        sl.playSound(null, sp.blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.6F, 1.6F);
        sp.displayClientMessage(Component.literal("§6[Living Weapon] §fYour blade draws breath and rises to your side."), true);
    }

    /** Returns every active blade's weapon to its owner. */
    public static void recallAll(ServerPlayer sp) {
        // Only blades that are loaded and alive in the player's current level are returned. Others
        // stay in the list and are not recalled.
        for (LivingWeaponEntity weapon : getActive(sp)) recallOne(sp, weapon);
    }

    /** BOUNDLESS ARMORY: turns copies of the held weapon into N orbiting, auto-striking,
     *  invulnerable blades, replacing any existing orbiters. */
    public static void spawnOrbiters(ServerPlayer sp, int count, double radius, double strikeRange, int strikeCooldownTicks, double angularSpeed) {
        if (!(sp.level() instanceof ServerLevel sl)) return;
        ItemStack held = sp.getMainHandItem();
        if (held.isEmpty()) { sp.displayClientMessage(Component.literal("§6[Boundless Armory] §7Hold a weapon to awaken the armory."), true); return; }
        // Existing orbiters are cleared first, so repeated casts never pile up blades.
        despawnOrbiters(sp);
        ListTag list = new ListTag();
        // A count of 0 or less spawns nothing and stores an empty list.
        for (int idx = 0; idx < count; idx++) {
            LivingWeaponEntity w = ModContent.LIVING_WEAPON.get().create(sl);
            // A failed create is skipped. The others keep their spacing from the full `count`,
            // which leaves a gap in the ring.
            if (w == null) continue;
            w.moveTo(sp.getX(), sp.getY() + 1.0D, sp.getZ(), 0.0F, 0.0F);
            w.setTame(true, false);
            w.setOwnerUUID(sp.getUUID());
            w.setWeapon(held.copy());
            w.configureOrbit(idx, count, radius, strikeRange, strikeCooldownTicks, angularSpeed);
            sl.addFreshEntity(w);
            // Each UUID is recorded so `despawnOrbiters` can find the blade later.
            list.add(StringTag.valueOf(w.getUUID().toString()));
        }
        sp.getPersistentData().put(PD_ORBITER_LIST, list);
    }

    public static void despawnOrbiters(ServerPlayer sp) {
        if (!(sp.level() instanceof ServerLevel sl)) return;
        CompoundTag pd = sp.getPersistentData();
        ListTag list = pd.getList(PD_ORBITER_LIST, 8);
        for (int i = 0; i < list.size(); i++) {
            // `UUID.fromString` throws `IllegalArgumentException` on a malformed entry, which is
            // then skipped.
            try {
                UUID id = UUID.fromString(list.getString(i));
                // Only orbiters loaded in the player's current level are discarded. Discarding
                // bypasses `die`, so no weapon is dropped.
                if (sl.getEntity(id) instanceof LivingWeaponEntity w) w.discard();
            } catch (IllegalArgumentException ignored) {
            }
        }
        // The list is emptied even if some orbiters weren't found.
        pd.put(PD_ORBITER_LIST, new ListTag());
    }

    /** Returns the player's currently active summoned blades, oldest first. */
    public static List<LivingWeaponEntity> getActiveWeapons(ServerPlayer sp) {
        // This has the same list-pruning side effect as `getActive`.
        return getActive(sp);
    }

    /** Sends this blade after {@code target}. Ignored while the blade is ordered to sit, and never
     *  targets its owner, another living weapon or a dead entity. */
    public void sicOn(LivingEntity target) {
        if (this.isOrderedToSit()) return;
        // The owner and other living weapons are refused as targets, so the blade can't be sent
        // against its own side.
        if (target == this.getOwner() || target instanceof LivingWeaponEntity) return;
        if (!target.isAlive()) return;
        this.setTarget(target);
    }

    private static void recallOne(ServerPlayer sp, LivingWeaponEntity weapon) {
        // The weapon is copied before `discard` removes the blade.
        ItemStack stack = weapon.getWeapon().copy();
        // An empty weapon gives nothing back. If the inventory is full, the stack is dropped at
        // the player.
        if (!stack.isEmpty() && !sp.getInventory().add(stack)) {
            sp.drop(stack, false);
        }
        removeFromList(sp, weapon.getUUID());
        // Recall discards rather than kills, so `die` never runs and the weapon keeps its
        // durability instead of being worn down to one point.
        weapon.discard();
        sp.displayClientMessage(Component.literal("§6[Living Weapon] §7The blade returns to your hand."), true);
        if (sp.level() instanceof ServerLevel sl) {
            sl.playSound(null, sp.blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.8F, 1.2F);
        }
    }

    private static List<LivingWeaponEntity> getActive(ServerPlayer sp) {
        List<LivingWeaponEntity> result = new ArrayList<>();
        // Off a server level, the list is returned empty and the stored list is left as it is.
        if (!(sp.level() instanceof ServerLevel sl)) return result;
        CompoundTag pd = sp.getPersistentData();
        // The migration runs first, so an entry stored under `PD_UUID` is included in this pass.
        migrateLegacy(pd);
        ListTag list = pd.getList(PD_LIST, 8);
        ListTag pruned = new ListTag();
        for (int i = 0; i < list.size(); i++) {
            try {
                UUID id = UUID.fromString(list.getString(i));
                Entity e = sl.getEntity(id);
                // An entity not found here may only be unloaded, so its entry is kept for later.
                if (e == null) {
                    // not loaded here (unloaded chunk or another dimension): keep the entry
                    pruned.add(StringTag.valueOf(id.toString()));
                } else if (e instanceof LivingWeaponEntity w && w.isAlive()) {
                    result.add(w);
                    pruned.add(StringTag.valueOf(id.toString()));
                }
            } catch (IllegalArgumentException ignored) { }
        }
        // The stored list is replaced with the pruned one on every call.
        pd.put(PD_LIST, pruned);
        return result;
    }

    private static void addToList(ServerPlayer sp, UUID id) {
        CompoundTag pd = sp.getPersistentData();
        // If the key is absent, `getList` returns a new empty list, so the `put` after it is what
        // stores the entry.
        ListTag list = pd.getList(PD_LIST, 8);
        list.add(StringTag.valueOf(id.toString()));
        pd.put(PD_LIST, list);
    }

    private static void removeFromList(ServerPlayer sp, UUID id) {
        CompoundTag pd = sp.getPersistentData();
        ListTag list = pd.getList(PD_LIST, 8);
        ListTag kept = new ListTag();
        for (int i = 0; i < list.size(); i++) {
            // Entries are compared as UUID strings, so every duplicate of the id is removed, not
            // just the first.
            if (!list.getString(i).equals(id.toString())) kept.add(StringTag.valueOf(list.getString(i)));
        }
        pd.put(PD_LIST, kept);
    }

    private static void migrateLegacy(CompoundTag pd) {
        // Once copied into the list, the single-UUID key is deleted, so the migration only happens
        // once per player.
        if (pd.hasUUID(PD_UUID)) {
            ListTag list = pd.getList(PD_LIST, 8);
            list.add(StringTag.valueOf(pd.getUUID(PD_UUID).toString()));
            pd.put(PD_LIST, list);
            pd.remove(PD_UUID);
        }
    }
}
