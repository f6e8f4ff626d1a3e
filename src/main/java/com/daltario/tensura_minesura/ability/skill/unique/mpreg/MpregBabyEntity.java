/*
 * Defines a tamed, persistent, player-like mob. Its synced data holds a father id and name, a
 * co-owner id and a size scale. setParents fills these fields and makes the father the owner. Each
 * server tick then raises the scale toward 1.0, and clients resize the hitbox when the synced
 * scale arrives. On death the server lowers the baby count, through MpregState, of whichever of
 * the owner and co-owner are online. Parent ids, the name and the scale are written to save data
 * and read back from it.
 */
package com.daltario.tensura_minesura.ability.skill.unique.mpreg;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.template.PlayerLikeEntity;
import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * The offspring spawned at birth. A tamed {@link PlayerLikeEntity} owned by the father, with the
 * mother as co-owner. It starts small and grows to full size over time; when it dies, both
 * parents' baby counts go down.
 */
public class MpregBabyEntity extends PlayerLikeEntity {
    /**
     * An empty string stands for no name, because both setParents and the load path turn a missing
     * name into an empty string.
     */
    private static final EntityDataAccessor<String> FATHER_NAME =
            SynchedEntityData.defineId(MpregBabyEntity.class, EntityDataSerializers.STRING);
    /**
     * Kept apart from the owner UUID; getFatherId falls back to the owner when this slot is empty.
     */
    private static final EntityDataAccessor<Optional<UUID>> FATHER =
            SynchedEntityData.defineId(MpregBabyEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    /**
     * The second parent: die lowers this player's baby count as well, and it is saved under
     * CoOwner.
     */
    private static final EntityDataAccessor<Optional<UUID>> CO_OWNER =
            SynchedEntityData.defineId(MpregBabyEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    /**
     * Synced so clients can size the hitbox from it. Every write goes through setScale, which
     * keeps it within START_SCALE..1.0.
     */
    private static final EntityDataAccessor<Float> SCALE =
            SynchedEntityData.defineId(MpregBabyEntity.class, EntityDataSerializers.FLOAT);

    /** Scale at birth; the baby grows from here to 1.0. */
    public static final float START_SCALE = 0.25f;

    /** Ticks to grow from {@link #START_SCALE} to full size. */
    private static final int GROW_TICKS = 36000;

    public MpregBabyEntity(EntityType<? extends MpregBabyEntity> type, Level level) {
        super(type, level);
        // Persistence keeps the baby from being despawned, and removeWhenFarAway also refuses
        // removal by distance.
        this.setPersistenceRequired();
    }

    /**
     * Lower numbers win, so sitting when ordered outranks melee and following the owner. Targeting
     * first answers whoever hurts the owner, then whatever the owner attacks, then whoever hurts
     * this baby.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(2, new SitWhenOrderedToGoal(this));
        this.goalSelector.addGoal(4, new MeleeAttackGoal(this, 1.2D, true));
        this.goalSelector.addGoal(5, new FollowOwnerGoal(this, 1.3D, 7.0F, 2.0F));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(1, new OwnerHurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new OwnerHurtTargetGoal(this));
        this.targetSelector.addGoal(3, new HurtByTargetGoal(this));
    }

    public static AttributeSupplier.Builder createAttributes() {
        // MpregEvents later replaces the base max health and attack damage with the mother's
        // values when those are positive.
        return TensuraTamableEntity.setAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.3D)
                .add(Attributes.ATTACK_DAMAGE, 4.0D)
                .add(Attributes.FOLLOW_RANGE, 24.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // A baby that never gets setParents keeps no father id, an empty name, no co-owner and the
        // birth scale.
        super.defineSynchedData(builder);
        builder.define(FATHER_NAME, "");
        builder.define(FATHER, Optional.empty());
        builder.define(CO_OWNER, Optional.empty());
        builder.define(SCALE, START_SCALE);
    }

    public UUID getFatherId() {
        // Can still return null when no father is stored and the baby has no owner.
        return entityData.get(FATHER).orElse(getOwnerUUID());
    }

    public String getFatherName() {
        return entityData.get(FATHER_NAME);
    }

    public UUID getCoOwnerId() {
        // Returns null rather than an Optional; die and the save path both test for null.
        return entityData.get(CO_OWNER).orElse(null);
    }

    /** The father becomes the owner; the mother is kept as co-owner. */
    public void setParents(UUID father, String fatherName, UUID mother) {
        // ofNullable stores an empty slot for a null parent instead of throwing.
        entityData.set(FATHER, Optional.ofNullable(father));
        entityData.set(FATHER_NAME, fatherName == null ? "" : fatherName);
        entityData.set(CO_OWNER, Optional.ofNullable(mother));
        setTame(true, false);
        // Making the father the owner is what points FollowOwnerGoal and the owner-based target
        // goals at him.
        setOwnerUUID(father);
    }

    /** Never despawns by distance. */
    @Override
    public boolean removeWhenFarAway(double distSqr) {
        return false;
    }

    /** Shows the name plate whenever the baby has a custom name. */
    @Override
    public boolean shouldShowName() {
        return hasCustomName() || super.shouldShowName();
    }

    // --- size --------------------------------------------------------------

    public float getRenderScale() {
        // Clamps on read as well, so a value outside 0.25..1.0 renders at the nearest bound; for
        // example, 1.3 gives 1.0.
        return Math.max(START_SCALE, Math.min(1.0f, entityData.get(SCALE)));
    }

    private void setScale(float scale) {
        entityData.set(SCALE, Math.max(START_SCALE, Math.min(1.0f, scale)));
        // Recomputes the hitbox from getDefaultDimensions; clients do the same in
        // onSyncedDataUpdated.
        this.refreshDimensions();
    }

    @Override
    public net.minecraft.world.entity.EntityDimensions getDefaultDimensions(Pose pose) {
        // Scales both the width and the height of the pose's normal box; for example, 0.6 by 1.8
        // at scale 0.25 becomes 0.15 by 0.45.
        return super.getDefaultDimensions(pose).scale(getRenderScale());
    }

    /** Grows a little each server tick, reaching full size after {@link #GROW_TICKS} ticks. */
    @Override
    public void tick() {
        super.tick();
        // Only the server grows the baby; clients follow through the synced SCALE.
        if (!level().isClientSide()) {
            float s = entityData.get(SCALE);
            if (s < 1.0f) {
                // Each step adds (1 - 0.25) / 36000, about 0.0000208, so 36000 ticks carry 0.25 up
                // to 1.0. A last step that overshoots is clamped to 1.0 by setScale.
                setScale(s + (1f - START_SCALE) / GROW_TICKS);
            }
        }
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        super.onSyncedDataUpdated(accessor);
        // Without this, clients would keep the hitbox they had before the scale changed.
        if (SCALE.equals(accessor)) refreshDimensions();
    }

    // --- death -------------------------------------------------------------

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Immune to energy drain and energy source loss damage.
        if (source.is(TensuraDamageTypes.ENERGY_DRAIN) || source.is(TensuraDamageTypes.ENERGY_SOURCE_LOST)) {
            // Returning false reports no damage, and these two types never reach the superclass.
            return false;
        }
        return super.hurt(source, amount);
    }

    /**
     * When this baby dies, it is removed from the baby count of each online parent.
     */
    @Override
    public void die(DamageSource source) {
        // Counts change on the server only, before the superclass handles the death.
        if (!level().isClientSide() && getServer() != null) {
            decrementOwner(getOwnerUUID());
            decrementOwner(getCoOwnerId());
        }
        super.die(source);
    }

    private void decrementOwner(UUID id) {
        if (id != null && getServer() != null) {
            // A parent who is offline is skipped, so their count stays as it is.
            ServerPlayer p = getServer().getPlayerList().getPlayer(id);
            if (p != null) MpregState.addBaby(p, -1);
        }
    }

    // --- nbt ---------------------------------------------------------------

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // When FATHER is empty this writes the owner's id, so after a reload the owner is stored
        // as the father.
        if (getFatherId() != null) tag.putUUID("Father", getFatherId());
        tag.putString("FatherName", getFatherName());
        if (getCoOwnerId() != null) tag.putUUID("CoOwner", getCoOwnerId());
        // The raw synced value is saved; loading passes it through setScale, which clamps it and
        // refreshes the hitbox.
        tag.putFloat("BabyScale", entityData.get(SCALE));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing key clears the slot rather than keeping an earlier value.
        entityData.set(FATHER, tag.hasUUID("Father") ? Optional.of(tag.getUUID("Father")) : Optional.empty());
        entityData.set(FATHER_NAME, tag.getString("FatherName"));
        entityData.set(CO_OWNER, tag.hasUUID("CoOwner") ? Optional.of(tag.getUUID("CoOwner")) : Optional.empty());
        // With no BabyScale key the scale stays as it is, which is START_SCALE for a new entity.
        if (tag.contains("BabyScale")) setScale(tag.getFloat("BabyScale"));
    }
}
