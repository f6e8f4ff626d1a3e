/*
 * Implements an ultimate fire skill that works only while slotted: each server tick it reapplies
 * passive buffs, it blocks slowness and paralysis, it strengthens physical hits with fire and
 * debuffs, and it sometimes cancels incoming damage. It has three modes. Mode 0 fires a cleave and
 * mode 1 dashes forward, both on key press. Mode 2 streams a breath while the key is held. Each
 * mode keeps its own cooldown slot, numbered the same as the mode. The breath uses a "breathHeld"
 * tag that onHeld sets and onRelease clears, so its cooldown starts only after a breath actually
 * fired.
 */
package com.daltario.tensura_minesura.ability.skill.ultimate;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Ultimate fire skill with three modes: twilight's cleave, Ginnungagap's charge and Muspelheim's breath.
 */
public class UltimateSurtrSkill extends BaseUltimateSkill {

    public static final double EVOLVE_MP = 6_000.0;

    /**
     * Each value goes to setCoolDown together with the mode number as the slot, so changing one
     * affects only that mode.
     */
    private static final int CLEAVE_CD = 24;
    private static final int CHARGE_CD = 12;
    private static final int BREATH_CD = 6;

    @Override
    public int getMaxMastery() { return 20_000; }

    @Override
    public int getModes(ManasSkillInstance instance) { return 3; }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // The ids follow the mode numbers 0 to 2, and any other number gives "default".
        return switch (mode) {
            case 0 -> "twilights_cleave";
            case 1 -> "ginnungagaps_charge";
            case 2 -> "muspelheims_breath";
            default -> "default";
        };
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) { return true; }

    /**
     * Both costs are zero, and energy is checked separately with EnergyHelper.isOutOfEnergy inside
     * each mode.
     */
    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) { return 0; }

    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) { return 0; }

    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity entity, Entity src,
                                 Changeable<MobEffectInstance> effect) {
        // Returns false only for slowness or paralysis while slotted, and returns true for every
        // other case, including when the skill is unslotted or the effect is empty.
        if (isInSlot(entity) && !effect.isEmpty()) {
            MobEffectInstance eff = effect.get();
            if (eff.is(MobEffects.MOVEMENT_SLOWDOWN)
                    || eff.is(TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS))) {
                return false;
            }
        }
        return true;
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        // Passives are handled only on the server, so the client never adds or removes these
        // effects itself.
        if (entity.level().isClientSide) return;
        // Once the skill leaves its slot, the passives are cleared instead of reapplied, and the
        // method returns before any buff below.
        if (!isInSlot(entity)) {
            clearPassivesOnUnslot(instance, entity);
            return;
        }
        markPassivesApplied(instance);
        applyResistanceDegrade(entity);
        auraParticles(entity, ParticleTypes.FLAME, 0);
        auraParticles(entity, ParticleTypes.SOUL_FIRE_FLAME, 2);
        applyGrowth(entity, 0.70);
        applyThoughtAccel(entity);
        applyEnergyRegen(entity, 0.60, 0.40);
        // A duration of -1 makes the effect infinite, and amplifier 1 is level II. These two
        // effects are the ones clearOwnerPassives removes with removeInfiniteEffect, so keep both
        // lists in step.
        entity.addEffect(new MobEffectInstance(
                TensuraMobEffects.getReference(TensuraMobEffects.STRENGTHEN),
                -1, 1, false, false, true));
        entity.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, -1, 0, false, false, true));
    }

    @Override
    protected void clearOwnerPassives(ManasSkillInstance instance, LivingEntity entity) {
        // Undoes everything onTick applies, and is reached through clearPassivesOnUnslot when the
        // skill is unslotted.
        removeInfiniteEffect(entity, TensuraMobEffects.getReference(TensuraMobEffects.STRENGTHEN));
        removeInfiniteEffect(entity, MobEffects.FIRE_RESISTANCE);
        removeResistanceDegrade(entity);
        removeGrowth(entity);
        removeSharedBuffs(entity);
    }

    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target,
                                  DamageSource src, Changeable<Float> amount) {
        if (!isInSlot(owner)) return true;
        // Only physical or battlewill damage is boosted. For example, 10 damage becomes 30, and
        // the bonus fire hit is 45% of the tripled amount, which is 13.5.
        if (TensuraDamageHelper.isPhysicalOrBattlewill(src, owner)) {
            amount.set(amount.get() * 3.0F);
            bonusElementalHit(instance, owner, target, TensuraDamageTypes.FIRE_ELEMENTAL, 0, amount.get() * 0.45F);
            // 100 ticks is five seconds of burning, the same length as the debuffs below.
            target.setRemainingFireTicks(100);
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FRAGILITY), 100, 1));
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 1));
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.BURDEN), 100, 0));
            // There is a 35% chance per hit, and the three curses are picked evenly, so each one
            // lands on about 11.7% of qualifying hits.
            if (owner.getRandom().nextFloat() < 0.35F) {
                Holder<MobEffect> curse = switch (owner.getRandom().nextInt(3)) {
                    case 0 -> MobEffects.BLINDNESS;
                    case 1 -> TensuraMobEffects.getReference(TensuraMobEffects.FEAR);
                    default -> TensuraMobEffects.getReference(TensuraMobEffects.CORROSION);
                };
                target.addEffect(new MobEffectInstance(curse, 100, 1));
            }
        }
        return true;
    }

    public boolean onBeingDamaged(ManasSkillInstance instance, LivingEntity entity, DamageSource src, float amount) {
        if (!isInSlot(entity)) return true;
        // On a 20% roll the hit returns false, while every other outcome returns true. For
        // example, an incoming 40 heals the owner by 20, grants Strengthen III for 200 ticks and
        // sends 20 fire damage back to the attacker.
        if (entity.getRandom().nextFloat() < 0.20F) {
            entity.heal(amount * 0.5F);
            entity.addEffect(new MobEffectInstance(
                    TensuraMobEffects.getReference(TensuraMobEffects.STRENGTHEN), 200, 2, false, false, true));
            // The attacker must be a living entity other than the owner, so self-inflicted sources
            // are never reflected.
            if (src.getEntity() instanceof LivingEntity attacker && attacker != entity) {
                attacker.hurt(createSource(instance, entity, TensuraDamageTypes.FIRE_ELEMENTAL, 0), amount * 0.5F);
            }
            if (entity.level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, entity.getX(), entity.getY() + 1.0,
                        entity.getZ(), 16, 0.5, 0.8, 0.5, 0.1);
            }
            return false;
        }
        return true;
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int key, int mode) {
        if (entity.level().isClientSide) return;
        // Cleave and charge run only when their own cooldown slot is free. A mode-2 press does not
        // fire anything and only resets the stored BreathEntity value to 0.
        if (mode == 0 && !instance.onCoolDown(0)) {
            cleave(instance, entity);
        } else if (mode == 1 && !instance.onCoolDown(1)) {
            charge(instance, entity);
        } else if (mode == 2) {
            instance.getOrCreateTag().putInt("BreathEntity", 0);
            instance.markDirty();
        }
    }

    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // Holding returns false for other modes or while the breath is on cooldown. The client
        // returns true without spawning anything.
        if (mode != 2) return false;
        if (instance.onCoolDown(2)) return false;
        if (entity.level().isClientSide) return true;
        // Energy is checked every fourth tick at 60 magicules, and running out ends the hold.
        if (heldTicks % 4 == 0 && EnergyHelper.isOutOfEnergy(entity, 60.0, 0.0)) return false;

        spawnBreath(entity, instance, 2, MiscEntityTypes.FLAME_BREATH.get(), 260.0F);
        // This flag tells onRelease that a breath really ran, so releasing after a hold that was
        // blocked by cooldown does not restart the cooldown.
        instance.getOrCreateTag().putBoolean("breathHeld", true);
        // The sound plays every 16 held ticks and mastery is added every 20, so one second of
        // holding gives one point.
        if (heldTicks % 16 == 0)
            entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    TensuraSoundEvents.BREATH_FIRE.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 0.7F);
        if (heldTicks % 20 == 0) instance.addMasteryPoint(entity);
        instance.markDirty();
        return true;
    }

    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        if (mode == 2 && !entity.level().isClientSide
                && instance.getOrCreateTag().getBoolean("breathHeld")) {
            instance.getOrCreateTag().remove("breathHeld");
            // The breath cooldown starts on release rather than when holding begins, so a long
            // hold is never cut short by its own cooldown.
            instance.setCoolDown(BREATH_CD, 2);
            instance.markDirty();
        }
    }

    private void cleave(ManasSkillInstance instance, LivingEntity entity) {
        // Lacking 2100 energy returns before anything else, so no cooldown or mastery is given.
        if (EnergyHelper.isOutOfEnergy(entity, 2100.0, 0.0)) return;
        castCircle(entity, MagicCircleVariant.FLAME, instance, 0);
        shootSpaceCut(entity, instance, 0, Element.FLAME, 800.0F, 4.5F, 160,
                new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.BLACK_BURN), 120, 1));
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.FIRECHARGE_USE, TensuraSkill.ABILITY_SOUND, 2.0F, 0.5F);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.GENERIC_EXPLODE.value(), TensuraSkill.ABILITY_SOUND, 1.4F, 0.5F);
        shake(entity, 14.0, 0.05F, 16);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(CLEAVE_CD, 0);
    }

    private void charge(ManasSkillInstance instance, LivingEntity entity) {
        if (EnergyHelper.isOutOfEnergy(entity, 300.0, 0.0)) return;
        Vec3 look = entity.getLookAngle().normalize();
        // The horizontal speed is scaled by 2.4, but the vertical speed is never below 0.2.
        // Looking straight down (y = -1) still gives an upward 0.2.
        entity.setDeltaMovement(look.x * 2.4, Math.max(look.y, 0.2), look.z * 2.4);
        // hurtMarked makes the server send the new velocity to the client, and resetting the fall
        // distance stops the dash from adding to fall damage.
        entity.hurtMarked = true;
        entity.hasImpulse = true;
        entity.resetFallDistance();
        // The hit point is four blocks along the look direction, taken from the starting position
        // before the movement applies. The debuff box reaches four blocks each way around it.
        Vec3 ahead = entity.position().add(look.scale(4.0));
        aoeHurt(instance, entity, ahead, 4.0, TensuraDamageTypes.FIRE_ELEMENTAL, 1, 560.0F);
        for (LivingEntity t : entity.level().getEntitiesOfClass(LivingEntity.class,
                new AABB(ahead.x - 4, ahead.y - 4, ahead.z - 4,
                        ahead.x + 4, ahead.y + 4, ahead.z + 4),
                e -> e != entity && !e.isAlliedTo(entity))) {
            // Every non-allied living entity other than the owner in the box burns for 120 ticks
            // and gets Slowness III for the same time.
            t.setRemainingFireTicks(120);
            t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 120, 2));
        }
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.FIRECHARGE_USE, TensuraSkill.ABILITY_SOUND, 1.2F, 0.8F);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(CHARGE_CD, 1);
    }
}
