/*
 * Implements a three-mode skill with passive bonuses. While the skill is in a slot, each server
 * tick makes sure a learning-gain modifier and a magicule-gain modifier are present, and it
 * removes them on the first tick the skill is out of a slot. It also cancels fall damage and
 * boosts non-physical outgoing damage. Mode 0 fires a wind blade projectile and mode 2 applies
 * Wind Protection, both on key press. Mode 1 is held flight: onPressed turns gravity off, onHeld
 * pushes the entity forward and pays energy each tick, and onRelease turns gravity back on.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.battlewill.utility.AirFlightArt;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.projectile.magic.WindBladeProjectile;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class WindcallerSkill extends BaseUniqueSkill {
    private static ResourceLocation rl(String path) {
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", path);
    }

    /**
     * Fixed ids let setAttr tell whether the modifier is already applied and let removeAttr take
     * off only this skill's modifier.
     */
    private static final ResourceLocation LEARNING_MOD = rl("windcaller_learning");
    private static final ResourceLocation MAGICULE_GAIN_MOD = rl("windcaller_magicule_gain");
    /**
     * Blade and protection costs are checked once per cast; the flight amount is checked every
     * held tick.
     */
    private static final double BLADE_MP = 300.0D;
    private static final double PROTECTION_MP = 400.0D;
    private static final double FLIGHT_MP_PER_TICK = 30.0D;
    private static final float FLIGHT_SPEED = 0.9F;
    private static final int BLADE_CD = 3;
    private static final int PROTECTION_CD = 15;

    public WindcallerSkill() {
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 3;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        String modeId;
        switch (mode) {
            case 0 -> modeId = "wind_blade";
            case 1 -> modeId = "sylphs_grace";
            case 2 -> modeId = "wind_protection";
            default -> modeId = "default";
        }

        return modeId;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0.0D;
    }

    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0.0D;
    }

    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity entity, DamageSource source, Changeable<Float> amount) {
        // Fall damage is set to zero rather than cancelled, so the return value still lets the
        // event continue.
        if (this.isInSlot(entity) && source.is(DamageTypes.FALL)) {
            amount.set(0.0F);
        }

        return true;
    }

    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target, DamageSource source, Changeable<Float> amount) {
        if (!this.isInSlot(owner)) {
            return true;
        } else {
            // Non-physical damage is boosted, wind damage more so
            if (!TensuraDamageHelper.isPhysicalOrBattlewill(source, owner)) {
                // Only non-physical, non-battlewill damage is boosted: a 10-damage wind hit
                // becomes 13 and any other such hit becomes 12.
                boolean wind = source.is(TensuraDamageTypes.WIND_ELEMENTAL) || source.is(TensuraDamageTypes.WIND_BREATH);
                amount.set(amount.get() * (wind ? 1.3F : 1.2F));
            }

            return true;
        }
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide) {
        } else {
            if (this.isInSlot(entity)) {
                // Adds a flat +2 to ability learning gain.
                this.setAttr(entity, TensuraAttributes.ABILITY_LEARNING_GAIN, LEARNING_MOD, 2.0D, AttributeModifier.Operation.ADD_VALUE);
                // ADD_MULTIPLIED_TOTAL multiplies the final magicule gain by 1.25, after other
                // modifiers.
                this.setAttr(entity, TensuraAttributes.MAGICULE_GAIN, MAGICULE_GAIN_MOD, 0.25D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            } else {
                // Runs every tick while out of a slot; removing an absent modifier by id has no
                // effect.
                this.clearOwnerPassives(instance, entity);
            }

        }
    }

    @Override
    protected void clearOwnerPassives(ManasSkillInstance instance, LivingEntity entity) {
        this.removeAttr(entity, TensuraAttributes.ABILITY_LEARNING_GAIN, LEARNING_MOD);
        this.removeAttr(entity, TensuraAttributes.MAGICULE_GAIN, MAGICULE_GAIN_MOD);
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide) {
        } else {
            if (mode == 0) {
                if (!instance.onCoolDown(0)) {
                    this.windBlade(instance, entity);
                }
            } else if (mode == 1) {
                // Gravity is turned off on the press itself, before the first held tick arrives.
                entity.setNoGravity(true);
            } else if (mode == 2 && !instance.onCoolDown(2)) {
                this.windProtection(instance, entity);
            }

        }
    }

    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // Only mode 1 uses holding; returning false for other modes ends the hold.
        if (mode != 1) {
            return false;
        } else if (entity.level().isClientSide) {
            return true;
        } else if (EnergyHelper.isOutOfEnergy(entity, 0.0D, FLIGHT_MP_PER_TICK)) {
            entity.setNoGravity(false);
            return false;
        } else {
            entity.setNoGravity(true);
            // Moves the entity forward at a fixed speed of 0.9 each tick, and the fall distance is
            // then cleared so a long flight does not build up fall damage.
            AirFlightArt.pushForwardAtStaticSpeed(entity, FLIGHT_SPEED);
            entity.resetFallDistance();
            // Touching the ground turns gravity back on for that tick; the next held tick turns it
            // off again.
            if (entity.onGround()) {
                entity.setNoGravity(false);
            }

            // The wind sound plays every 8 held ticks and a mastery point is added every 20,
            // whatever the energy spent in between.
            if (heldTicks % 8 == 0) {
                entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), TensuraSoundEvents.WIND_BLOW.get(), TensuraSkill.ABILITY_SOUND, 0.7F, 1.0F);
            }

            if (entity.level() instanceof ServerLevel) {
                ServerLevel serverLevel = (ServerLevel)entity.level();
                serverLevel.sendParticles(ParticleTypes.CLOUD, entity.getX(), entity.getY(), entity.getZ(), 3, 0.3, 0.3, 0.3, 0.02);
            }

            if (heldTicks % 20 == 0) {
                instance.addMasteryPoint(entity);
            }

            return true;
        }
    }

    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        if (mode == 1) {
            // Restores gravity on release; together with the out-of-energy path, this is how
            // flight ends.
            entity.setNoGravity(false);
        }

    }

    private void windBlade(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level() instanceof ServerLevel) {
            ServerLevel level = (ServerLevel)entity.level();
            if (EnergyHelper.isOutOfEnergy(entity, 0.0D, BLADE_MP)) {
                return;
            }

            WindBladeProjectile blade = new WindBladeProjectile(level, entity);
            blade.setSkill(entity, instance, this, 0);
            blade.setSpeed(2.0F);
            blade.setDamage(45.0F);
            blade.setNoGravity(true);
            // Spawns one block ahead along the look direction, 0.25 below eye level, so the blade
            // does not start inside the caster's head.
            blade.setPos(entity.getEyePosition().add(0.0D, -0.25, 0.0D).add(entity.getLookAngle().normalize()));
            blade.shootFromRot(entity.getLookAngle());
            level.addFreshEntity(blade);
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), TensuraSoundEvents.CAST_WIND.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 1.1F);
            instance.addMasteryPoint(entity);
            // The cooldown and mastery point are only reached after the energy check passes, so a
            // failed cast costs nothing.
            instance.setCoolDown(BLADE_CD, 0);
        }

    }

    private void windProtection(ManasSkillInstance instance, LivingEntity entity) {
        if (!EnergyHelper.isOutOfEnergy(entity, 0.0D, PROTECTION_MP)) {
            // Lasts 600 ticks with particles hidden but the icon shown. Recasting is gated only by
            // the slot 2 cooldown.
            entity.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.WIND_PROTECTION), 600, 0, false, false, true));
            if (entity.level() instanceof ServerLevel) {
                ServerLevel serverLevel = (ServerLevel)entity.level();
                serverLevel.sendParticles(ParticleTypes.CLOUD, entity.getX(), entity.getY() + 1.0D, entity.getZ(), 30, 0.6, 0.8, 0.6, 0.05);
            }

            entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), TensuraSoundEvents.CAST_WIND.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 0.8F);
            instance.addMasteryPoint(entity);
            instance.setCoolDown(PROTECTION_CD, 2);
        }
    }

    private void setAttr(LivingEntity entity, Holder<Attribute> attribute, ResourceLocation id, double value, AttributeModifier.Operation operation) {
        AttributeInstance attributeInstance = entity.getAttribute(attribute);
        // Only adds when no modifier with this id exists, so the per-tick call in onTick adds it
        // once and leaves later ticks alone.
        if (attributeInstance != null && attributeInstance.getModifier(id) == null) {
            attributeInstance.addOrReplacePermanentModifier(new AttributeModifier(id, value, operation));
        }

    }

    private void removeAttr(LivingEntity entity, Holder<Attribute> attribute, ResourceLocation id) {
        AttributeInstance attributeInstance = entity.getAttribute(attribute);
        if (attributeInstance != null) {
            attributeInstance.removeModifier(id);
        }

    }
}
