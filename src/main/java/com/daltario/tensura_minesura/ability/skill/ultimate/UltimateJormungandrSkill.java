/*
 * Defines a three-mode water-and-poison ultimate skill. Its passives run from the server-side tick
 * only while the skill is slotted, and its toggle adds growth, damage reflection and a
 * once-per-second area pulse. Modes 0 and 2 fire at once from onPressed. Mode 1 is a
 * hold-to-breathe action that onHeld drives tick by tick and onRelease closes by starting its
 * cooldown, with the renderHeld tag flag carrying state between the two. Each cooldown slot index
 * equals its mode number, and each action checks energy itself through EnergyHelper because both
 * cost getters return zero.
 */
package com.daltario.tensura_minesura.ability.skill.ultimate;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class UltimateJormungandrSkill extends BaseUltimateSkill {
    public static final double EVOLVE_MP = 7000.0D;

    /**
     * Cooldown values passed to setCoolDown: tsunami uses slot 0, breath slot 1 and coil slot 2,
     * matching their mode numbers.
     */
    private static final int TSUNAMI_CD = 21;
    private static final int RENDER_CD = 10;
    private static final int COIL_CD = 12;

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 3;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // Out-of-range modes fall through to "default"; getModes returning 3 keeps the valid
        // indices at 0 to 2.
        return switch (mode) {
            case 0 -> "tsunamis_wrath"; // AOE water damage + slowing, upward pulse
            case 1 -> "world_render"; // Poisonous breath (hold)
            case 2 -> "ouroboros_coil"; // Pull + slowing snare
            default -> "default";
        };
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true; // Toggled: growth + periodic area pressure
    }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    @Override
    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // Both costs are zero, so nothing is charged up front; each action instead pays through
        // its own isOutOfEnergy call, for example 2400 for tsunami.
        return 0.0D;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0.0D;
    }

    // === Passives ===
    @Override
    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity entity, Entity src, Changeable<MobEffectInstance> effect) {
        // Returns false only for poison, corrosion and paralysis while slotted; when unslotted, or
        // when the Changeable holds nothing, every effect gets true.
        if (!isInSlot(entity) || effect.isEmpty()) return true;
        MobEffectInstance inst = effect.get();
        return !(inst.is(MobEffects.POISON)
                || inst.is(io.github.manasmods.tensura.registry.effect.TensuraMobEffects.getReference(io.github.manasmods.tensura.registry.effect.TensuraMobEffects.CORROSION))
                || inst.is(io.github.manasmods.tensura.registry.effect.TensuraMobEffects.getReference(io.github.manasmods.tensura.registry.effect.TensuraMobEffects.PARALYSIS)));
    }

    // Stack poison on enemies on hit (physical/Battlewill)
    @Override
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target, net.minecraft.world.damagesource.DamageSource src, Changeable<Float> amount) {
        if (!isInSlot(owner)) return true;
        if (!TensuraDamageHelper.isPhysicalOrBattlewill(src, owner)) return true;
        MobEffectInstance current = target.getEffect(MobEffects.POISON);
        // Each physical or Battlewill hit raises poison by one level, capped at amplifier 7, and
        // resets it to 120 ticks. No poison gives 0, amplifier 2 becomes 3 and adds corrosion, 6
        // becomes 7 and adds paralysis plus fatal poison, and 7 stays 7, so the top tier repeats
        // on every later hit.
        int amplifier = current == null ? 0 : Math.min(7, current.getAmplifier() + 1);
        target.addEffect(new MobEffectInstance(MobEffects.POISON, 120, amplifier));
        if (amplifier >= 3) target.addEffect(new MobEffectInstance(io.github.manasmods.tensura.registry.effect.TensuraMobEffects.getReference(io.github.manasmods.tensura.registry.effect.TensuraMobEffects.CORROSION), 80, 1));
        if (amplifier >= 7) {
            target.addEffect(new MobEffectInstance(io.github.manasmods.tensura.registry.effect.TensuraMobEffects.getReference(io.github.manasmods.tensura.registry.effect.TensuraMobEffects.PARALYSIS), 60, 0));
            target.addEffect(new MobEffectInstance(io.github.manasmods.tensura.registry.effect.TensuraMobEffects.getReference(io.github.manasmods.tensura.registry.effect.TensuraMobEffects.FATAL_POISON), 120, 2));
        }
        return true;
    }

    // While toggled, reflect a quarter of physical damage to the attacker as water damage
    @Override
    public boolean onBeingDamaged(ManasSkillInstance instance, LivingEntity entity, net.minecraft.world.damagesource.DamageSource src, float amount) {
        if (!isInSlot(entity)) return true;
        if (!instance.isToggled()) return true;
        // The attacker must be a living entity other than the owner, so self-inflicted or
        // sourceless damage reflects nothing; a 40-point physical hit sends 10 water damage back,
        // and the incoming damage itself is left unchanged.
        if (TensuraDamageHelper.isPhysicalAttack(src) && src.getEntity() instanceof LivingEntity attacker && attacker != entity) {
            attacker.hurt(createSource(instance, entity, io.github.manasmods.tensura.damage.TensuraDamageTypes.WATER_ELEMENTAL, 0), amount * 0.25f);
        }
        return true;
    }

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        // All passives run on the server only; the client tick returns at once.
        if (entity.level().isClientSide) return;
        // Unslotting strips the same three passive groups that clearOwnerPassives removes, so
        // nothing lingers after the skill leaves the slot.
        if (!isInSlot(entity)) {
            removeResistanceDegrade(entity);
            removeGrowth(entity);
            removeSharedBuffs(entity);
            return;
        }
        applyResistanceDegrade(entity);
        auraDust(entity, 0.1f, 0.6f, 0.7f, 0);

        // normal passives
        applyEnergyRegen(entity, 0.4D, 0.5D);
        regenTick(entity, 0.02F);

        // toggled effects
        if (!instance.isToggled()) {
            removeGrowth(entity);
            return;
        }
        applyGrowth(entity, 1.6D);

        // periodic area pressure, once per second
        if (entity.tickCount % 20 != 0) return;
        // If the owner cannot pay 60 energy, the toggle is switched off and marked dirty so the
        // change syncs, and growth is removed now instead of on the next tick.
        if (io.github.manasmods.tensura.util.EnergyHelper.isOutOfEnergy(entity, 0D, 60D)) {
            instance.setToggled(false);
            instance.markDirty();
            removeGrowth(entity);
            return;
        }

        // A radius-10 pulse of 20 water damage, then Slowness II for 40 ticks, which outlasts the
        // 20-tick gap so targets that stay in range stay slowed.
        aoeHurt(instance, entity, entity.position(), 10.0D, io.github.manasmods.tensura.damage.TensuraDamageTypes.WATER_ELEMENTAL, 2, 20.0f);
        aoeEffect(entity, entity.position(), 10.0D, new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1));
    }

    @Override
    protected void clearOwnerPassives(ManasSkillInstance instance, LivingEntity entity) {
        removeResistanceDegrade(entity);
        removeGrowth(entity);
        removeSharedBuffs(entity);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int key, int mode) {
        if (entity.level().isClientSide) return;
        // The cooldown slot checked equals the mode, so each instant action only locks itself.
        if (mode == 0 && !instance.onCoolDown(0)) {
            tsunami(instance, entity);
        } else if (mode == 1) {
            // reset breath tag for hold
            instance.getOrCreateTag().putInt("BreathEntity", 0);
            instance.markDirty();
        } else if (mode == 2 && !instance.onCoolDown(2)) {
            coil(instance, entity);
        }
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // Returning false ends the hold: wrong mode, cooldown active, or a failed energy check.
        if (mode != 1) return false;
        if (instance.onCoolDown(1)) return false;
        // The client keeps the hold alive without acting; breath, sounds and the tag flag all come
        // from the server side.
        if (entity.level().isClientSide) return true;
        // Energy is checked only on every fourth held tick (0, 4, 8...) at 60 each time, so breath
        // still spawns on the three ticks between checks.
        if (heldTicks % 4 == 0 && io.github.manasmods.tensura.util.EnergyHelper.isOutOfEnergy(entity, 0D, 60D)) return false;
        spawnBreath(entity, instance, 1, MiscEntityTypes.POISONOUS_BREATH.get(), 360.0f);
        // renderHeld records that at least one breath spawned, so onRelease starts the cooldown
        // only for a hold that did something.
        instance.getOrCreateTag().putBoolean("renderHeld", true);
        // From heldTicks: a sound every 16 ticks, a light shake every 12 and a mastery point every
        // 20.
        if (heldTicks % 16 == 0) {
            entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), TensuraSoundEvents.BREATH_POISON.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 1.0F);
        }
        if (heldTicks % 12 == 0) shake(entity, 5.0D, 0.015F, 8);
        if (heldTicks % 20 == 0) instance.addMasteryPoint(entity);
        instance.markDirty();
        return true;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        // Releasing a hold that never set renderHeld, such as one refused on its first tick,
        // starts no cooldown.
        if (mode == 1 && !entity.level().isClientSide && instance.getOrCreateTag().getBoolean("renderHeld")) {
            instance.getOrCreateTag().remove("renderHeld");
            instance.setCoolDown(RENDER_CD, 1);
            instance.markDirty();
        }
    }

    // === Modes ===

    private void tsunami(ManasSkillInstance instance, LivingEntity entity) {
        // Without 2400 energy (800 × 3) the cast does nothing and no cooldown is set, so it can be
        // retried at once.
        if (io.github.manasmods.tensura.util.EnergyHelper.isOutOfEnergy(entity, 0D, 800D * 3D)) return;
        castCircle(entity, io.github.manasmods.tensura.entity.variant.MagicCircleVariant.WATER, instance, 0);
        // wave projection: damage centred 5 blocks ahead
        Vec3 look = entity.getLookAngle().normalize();
        Vec3 center = entity.position().add(look.scale(5.0D));
        aoeHurt(instance, entity, center, 5.0D, io.github.manasmods.tensura.damage.TensuraDamageTypes.WATER_ELEMENTAL, 0, 560.0f);
        // Slow/burden pulse + upward launch
        for (LivingEntity e : entity.level().getEntitiesOfClass(LivingEntity.class, entity.getBoundingBox().inflate(8.0D),
                other -> other != entity && !other.isAlliedTo(entity))) {
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 2));
            e.addEffect(new MobEffectInstance(io.github.manasmods.tensura.registry.effect.TensuraMobEffects.getReference(io.github.manasmods.tensura.registry.effect.TensuraMobEffects.BURDEN), 100, 0));
            // Only vertical velocity is replaced, with 1.0, keeping horizontal motion, and
            // hurtMarked has the server send the new velocity to clients.
            e.setDeltaMovement(e.getDeltaMovement().x, 1.0D, e.getDeltaMovement().z);
            e.hurtMarked = true;
        }
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.AXOLOTL_SPLASH, TensuraSkill.ABILITY_SOUND, 2.0F, 0.6F);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.GENERIC_EXPLODE.value(), TensuraSkill.ABILITY_SOUND, 1.4F, 0.4F);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.RAVAGER_ROAR, TensuraSkill.ABILITY_SOUND, 1.3F, 0.5F);
        shake(entity, 18.0D, 0.06F, 18);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(TSUNAMI_CD, 0);
    }

    private void coil(ManasSkillInstance instance, LivingEntity entity) {
        // Requires 1400 energy (700 × 2); failing returns before any pull, damage or cooldown.
        if (io.github.manasmods.tensura.util.EnergyHelper.isOutOfEnergy(entity, 0D, 700D * 2D)) return;
        // Pull enemies inward + slowing snare
        for (LivingEntity e : entity.level().getEntitiesOfClass(LivingEntity.class, entity.getBoundingBox().inflate(12.0D),
                other -> other != entity && !other.isAlliedTo(entity))) {
            // The vector from target to owner is normalized, then scaled to 0.6, so every target
            // gets the same inward speed whatever its distance; a target at the owner's exact
            // position gets a zero vector and no sideways pull.
            Vec3 pull = entity.position().subtract(e.position()).normalize().scale(0.6D);
            // Vertical speed is fixed at 0.1 instead of keeping the target's own, giving a small
            // lift while it is dragged in.
            e.setDeltaMovement(pull.x, 0.1D, pull.z);
            e.hurtMarked = true;
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 2));
        }
        // Damage uses radius 12 to match the 12-block box used for the pull.
        aoeHurt(instance, entity, entity.position(), 12.0D, io.github.manasmods.tensura.damage.TensuraDamageTypes.WATER_ELEMENTAL, 2, 120.0f);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.AXOLOTL_SPLASH, TensuraSkill.ABILITY_SOUND, 1.0F, 0.8F);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.WARDEN_SONIC_BOOM, TensuraSkill.ABILITY_SOUND, 0.8F, 0.7F);
        shake(entity, 10.0D, 0.04F, 14);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(COIL_CD, 2);
    }
}
