// Stand-in for Minecraft's TamableAnimal: only what Tensura Minesura calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

/** An animal that can be tamed: owner UUID, tame flag, ordered to sit. */
public class TamableAnimal extends Animal implements OwnableEntity {
    private UUID ownerUUID;
    private boolean tame;
    private boolean orderedToSit;
    private boolean inSittingPose;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    @Override
    public UUID getOwnerUUID() {
        return this.ownerUUID;
    }

    public void setOwnerUUID(UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
    }

    public boolean isTame() {
        return this.tame;
    }

    public void setTame(boolean tame, boolean applyTamingSideEffects) {
        this.tame = tame;
        if (applyTamingSideEffects) {
            this.applyTamingSideEffects();
        }
    }

    protected void applyTamingSideEffects() {
    }

    /**
     * Ownership is matched by UUID here, so the owner need not be loaded; the game's isOwnedBy
     * compares the entity with getOwner() instead.
     */
    public boolean isOwnedBy(LivingEntity entity) {
        return entity != null && entity.getUUID().equals(this.ownerUUID);
    }

    /** A tame animal is allied to its owner and to the owner's allies. */
    @Override
    public boolean isAlliedTo(Entity other) {
        Entity owner = this.isTame() ? this.getOwner() : null;
        if (owner != null) {
            return other == owner || owner.isAlliedTo(other);
        }
        return super.isAlliedTo(other);
    }

    public boolean isOrderedToSit() {
        return this.orderedToSit;
    }

    public void setOrderedToSit(boolean orderedToSit) {
        this.orderedToSit = orderedToSit;
    }

    public boolean isInSittingPose() {
        return this.inSittingPose;
    }

    public void setInSittingPose(boolean inSittingPose) {
        this.inSittingPose = inSittingPose;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (this.ownerUUID != null) {
            tag.putUUID("Owner", this.ownerUUID);
        }
        tag.putBoolean("Sitting", this.orderedToSit);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("Owner")) {
            this.ownerUUID = tag.getUUID("Owner");
            this.tame = true;
        }
        this.orderedToSit = tag.getBoolean("Sitting");
        this.inSittingPose = this.orderedToSit;
    }
}
