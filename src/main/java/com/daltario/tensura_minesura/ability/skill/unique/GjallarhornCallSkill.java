/*
 * Implements a three-mode unique skill: mode 0 buffs the caster and nearby allies, mode 1 charges
 * and fires a lasting beam while the key is held, and mode 2 launches a holy projectile. Passive
 * hooks, gated by isInSlot, block certain harmful effects and scale up holy and light damage the
 * owner deals. Toggling on adds dodge modifiers and analysis attributes, and onTick re-checks
 * upkeep every 20 ticks, undoing both when energy runs short. The beam relies on call order:
 * onPressed resets the tag, onHeld casts and fires and sets "beamFired", and onRelease turns that
 * flag into a cooldown. Cooldown slots 0, 1 and 2 match the mode numbers.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import com.mojang.datafixers.util.Pair;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.entity.magic.beam.BeamProjectile;
import io.github.manasmods.tensura.entity.projectile.magic.AuraBulletProjectile;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.AttributeHelper;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.awt.Color;
import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class GjallarhornCallSkill extends BaseUniqueSkill {

    // AttributeModifier IDs
    private static final ResourceLocation SENTINEL_MELEE =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "sentinel_melee");
    /**
     * Fixed IDs let addOrReplacePermanentModifier overwrite rather than stack on repeated toggles,
     * and let removeModifier find the same modifiers later.
     */
    private static final ResourceLocation SENTINEL_PROJ =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "sentinel_proj");

    // Energy costs
    private static final double WARN_MP = 2500.0D;
    /**
     * Passed as the second element of the start and upkeep pairs given to spawnLastingBeam, with
     * 0.0 as the first element.
     */
    private static final double BEAM_MP_START = 1500.0D;
    private static final double BEAM_MP_UPKEEP = 400.0D;
    private static final double RAINBOW_MP = 2000.0D;
    /**
     * Checked once per 20 game ticks while the toggle is on and the skill is in slot.
     */
    private static final double UPKEEP_MP = 100.0D;

    // Beam damage + range
    private static final float BEAM_DAMAGE = 45.0F;
    private static final float BEAM_RANGE = 32.0F;

    // Cooldowns
    private static final int WARN_CD = 45;
    /**
     * Each cooldown is stored under the index equal to its mode number.
     */
    private static final int BEAM_CD = 10;
    private static final int RAINBOW_CD = 10;

    @Override
    public int getModes(ManasSkillInstance instance) {
        // mode 0 = warning, mode 1 = beam, mode 2 = rainbow strike
        return 3;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // Any mode outside 0 to 2 maps to "default", though getModes reports only three.
        return switch (mode) {
            case 0 -> "horns_warning";
            case 1 -> "bifrost_beam";
            case 2 -> "rainbow_strike";
            default -> "default";
        };
    }

    // =====================================================================
    // Slot gating & Activation
    // =====================================================================

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        // Tick always; but only process passive logic when skill is in the correct slot
        // and the toggle is on.
        return true;
    }

    /**
     * Both base costs are zero; each active instead checks its own cost through
     * EnergyHelper.isOutOfEnergy and aborts when that check fails.
     */
    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0.0D;
    }

    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0.0D;
    }

    // =====================================================================
    // Passive: effect immunity (only in correct slot)
    // =====================================================================

    public boolean onBeingDamaged(ManasSkillInstance instance, LivingEntity entity, DamageSource source, float baseDamage) {
        // Always returns true and never changes the damage.
        return true;
    }

    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity entity, Entity source,
                                  Changeable<MobEffectInstance> mobEffect) {
        // Returning true lets the effect through, so an empty Changeable or an out-of-slot owner
        // blocks nothing.
        if (!isInSlot(entity) || mobEffect.isEmpty()) return true;
        MobEffectInstance mi = mobEffect.get();
        if (mi.is(TensuraMobEffects.getReference(TensuraMobEffects.FEAR))) return false;
        if (mi.is(MobEffects.BLINDNESS)) return false;
        if (mi.is(TensuraMobEffects.getReference(TensuraMobEffects.FLASHED_BLINDNESS))) return false;
        // Fear, Blindness and Flashed Blindness are blocked whenever the skill is in slot;
        // Confusion and True Blindness are blocked only while the toggle is also on.
        if (instance.isToggled()) {
            if (mi.is(MobEffects.CONFUSION)) return false;
            if (mi.is(TensuraMobEffects.getReference(TensuraMobEffects.TRUE_BLINDNESS))) return false;
        }
        return true;
    }

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        addDodgeModifiers(entity);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.DEFENCE_ACTIVATE.get(), TensuraSkill.ABILITY_SOUND, 0.9F, 1.0F);

        if (entity instanceof ServerPlayer player) {
            // The same attributes are removed by onToggleOff, by onTick when out of slot, and on
            // an upkeep failure.
            AttributeHelper.addAnalysisAttributes(player, 2, 40);
        }
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        removeDodgeModifiers(entity);
        if (entity instanceof ServerPlayer player) {
            AttributeHelper.removeAnalysisAttributes(player, false, true, true);
        }
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        // All attribute and energy changes are made on the server only.
        if (entity.level().isClientSide) return;

        // Not in correct slot → clean up attributes
        if (!isInSlot(entity)) {
            // Runs on every server tick while out of slot, whether or not the skill is toggled.
            if (entity instanceof ServerPlayer p) {
                AttributeHelper.removeAnalysisAttributes(p, false, true, true);
            }
            return;
        }

        if (!instance.isToggled()) return;
        // Limits the upkeep check to one tick in 20, for example game times 0, 20 and 40.
        if (entity.level().getGameTime() % 20 != 0) return;

        // Drain upkeep — disable toggle if insufficient
        if (EnergyHelper.isOutOfEnergy(entity, 0.0D, UPKEEP_MP)) {
            instance.setToggled(false);
            instance.markDirty();
            removeDodgeModifiers(entity);
            if (entity instanceof ServerPlayer p) {
                AttributeHelper.removeAnalysisAttributes(p, false, true, true);
            }
        }
    }

    // =====================================================================
    // Passive: holy/light damage boost
    // =====================================================================

    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target,
                                   DamageSource source, Changeable<Float> baseDamage) {
        if (!isInSlot(owner)) return true;
        // For example, 20 holy damage becomes 20 × 1.35 = 27 before it is applied.
        if (source.is(TensuraDamageTypes.HOLY_DAMAGE) || source.is(TensuraDamageTypes.LIGHT_ELEMENTAL)) {
            baseDamage.set(baseDamage.get() * 1.35F);
        }
        return true;
    }

    // =====================================================================
    // Active
    // =====================================================================

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide) return;

        if (mode == 0) {
            // Cooldown slot 0 belongs to the warning; while it is active, a press does nothing.
            if (!instance.onCoolDown(0)) {
                hornsWarning(instance, entity);
            }
        } else if (mode == 1) {
            // Start/reset beam casting state
            instance.getOrCreateTag().putInt("BeamID", 0);
            instance.markDirty();
        } else if (mode == 2) {
            if (!instance.onCoolDown(2)) {
                rainbowStrike(instance, entity);
            }
        }
    }

    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // Returning false for other modes, or while cooldown slot 1 runs, reports that the hold is
        // not handled.
        if (mode != 1) return false;

        if (instance.onCoolDown(1)) {
            return false;
        }
        // The client reports the hold as handled but leaves all casting to the server.
        if (entity.level().isClientSide) return true;

        CompoundTag tag = instance.getOrCreateTag();
        // For example, a mastered user fires once heldTicks reaches 8, while others need 20 ticks.
        int castTime = instance.isMastered(entity) ? 8 : 20;

        // Places the circle at three quarters of body height relative to the eyes; for height 1.8
        // and eye height 1.62, the offset is 1.35 − 1.62 = −0.27.
        Vec3 circleOffset = new Vec3(0.0D, entity.getBbHeight() * 3.0F / 4.0F - entity.getEyeHeight(), 0.0D);
        MagicCircle.castMagicCircle(1.5F, 25, MagicCircleVariant.HOLY, entity, tag, 0.5F, circleOffset, instance, 1, Pair.of(0.0, 0.0));

        // From castTime on, spawnLastingBeam is called on every held tick with the current
        // heldTicks.
        if (heldTicks >= castTime) {
            BeamProjectile.spawnLastingBeam((EntityType<? extends BeamProjectile>) MiscEntityTypes.SPATIAL_RAY.get(), BEAM_DAMAGE, 1.2f, BEAM_RANGE, entity, instance, 1, Pair.of(0.0, BEAM_MP_START), Pair.of(0.0, BEAM_MP_UPKEEP), heldTicks
            );
            entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), TensuraSoundEvents.CAST_LIGHT.get(), TensuraSkill.ABILITY_SOUND, 0.8F, 0.7F);
            // Read by onRelease, so a cooldown starts only if the beam actually fired.
            tag.putBoolean("beamFired", true);
            // Grants one mastery point each time heldTicks is a multiple of 20 past the cast time,
            // for example at 20 and 40.
            if (heldTicks % 20 == 0) {
                instance.addMasteryPoint(entity);
            }

            // Rainbow dust trail along the look direction
            if (entity.level() instanceof ServerLevel sl) {
                Vec3 start = entity.getEyePosition();
                Vec3 dir = entity.getLookAngle().normalize();
                for (int i = 1; i <= 10; i++) {
                    // The ten points sit 36 degrees apart and span the whole hue wheel, which
                    // shifts 12 degrees per tick; at heldTicks 20 and i = 1, hue is (240 + 36) %
                    // 360 / 360 ≈ 0.767.
                    float hue = ((heldTicks * 12 + i * 36) % 360) / 360.0F;
                    int rgb = Color.HSBtoRGB(hue, 0.9F, 1.0F);
                    // Unpacks the red, green and blue bytes of the packed int from HSBtoRGB into 0
                    // to 1 floats for the dust colour.
                    Vector3f color = new Vector3f(((rgb >> 16) & 255) / 255.0F, ((rgb >> 8) & 255) / 255.0F, (rgb & 255) / 255.0F);
                    // Puts points 1.2 blocks apart, from 1.2 to 12 blocks ahead of the eyes.
                    Vec3 p = start.add(dir.scale(i * 1.2));
                    sl.sendParticles(new DustParticleOptions(color, 1.2F), p.x, p.y, p.z, 2, 0.35, 0.35, 0.35, 0.0);
                }
            }
        }

        // Marks the instance dirty on every server-side held tick, including ticks before the beam
        // fires.
        instance.markDirty();
        return true;
    }

    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        if (mode != 1 || entity.level().isClientSide) return;
        // Releasing before castTime leaves no flag, so no cooldown is set.
        if (instance.getOrCreateTag().getBoolean("beamFired")) {
            // Clearing the flag stops a later release from applying the cooldown again.
            instance.getOrCreateTag().remove("beamFired");
            instance.setCoolDown(BEAM_CD, 1);
            instance.markDirty();
        }
    }

    // =====================================================================
    // Active implementations
    // =====================================================================

    private void hornsWarning(ManasSkillInstance instance, LivingEntity entity) {
        Level level = entity.level();
        // When the check fails, it returns before any buff, mastery point or cooldown, so the
        // caster can press again at once.
        if (EnergyHelper.isOutOfEnergy(entity, 0.0D, WARN_MP)) {
            return;
        }
        // Grows the caster's box by 40 blocks on every side.
        AABB box = entity.getBoundingBox().inflate(40.0D);
        List<LivingEntity> allies = level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e == entity || e.isAlliedTo(entity));
        for (LivingEntity ally : allies) {
            // Both buffs last 600 ticks at amplifier 0 and are given to every entity the query
            // matched.
            ally.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.STRENGTHEN), 600, 0));
            ally.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.PROTECTION), 600, 0));
        }
        if (level instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, entity.getX(), entity.getY() + 1.5, entity.getZ(),
                    40, 3.0, 1.5, 3.0, 0.2);
            sl.sendParticles(ParticleTypes.END_ROD, entity.getX(), entity.getY() + 1.5, entity.getZ(),
                    20, 2.0, 1.0, 2.0, 0.1);
        }
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.RAID_HORN.value(), TensuraSkill.ABILITY_SOUND, 5.0F, 0.8F);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.CAST_LIGHT.get(), TensuraSkill.ABILITY_SOUND, 1.5F, 0.6F);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(WARN_CD, 0);
    }



    private void rainbowStrike(ManasSkillInstance instance, LivingEntity entity) {
        // The projectile can only be spawned into a ServerLevel, so other levels exit at once.
        if (!(entity.level() instanceof ServerLevel level)) return;
        if (EnergyHelper.isOutOfEnergy(entity, 0.0D, RAINBOW_MP)) {
            return;
        }
        Vec3 look = entity.getLookAngle();
        AuraBulletProjectile strike = new AuraBulletProjectile(level, entity);
        strike.noPhysics = false;
        strike.setSpeed(1.6F);
        strike.setSize(0.7F);
        strike.setElement(Element.HOLY);
        strike.setDamage(80.0F);
        strike.setMobEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0));
        strike.setNoGravity(true);
        strike.setLife(60);
        // Tags the projectile with this skill and mode index 2.
        strike.setSkill(entity, instance, this, 2);
        // Moves the spawn point out past the body; for width 0.6, it sits 0.3 + 0.5 = 0.8 blocks
        // along the look vector, of which only x and z are used.
        Vec3 offset = look.scale(entity.getBbWidth() / 2.0 + 0.5);
        // The height comes from the eye level instead, 0.1 below it.
        strike.setPos(entity.getX() + offset.x, entity.getEyeY() - 0.1, entity.getZ() + offset.z);
        strike.shootFromRot(look);
        level.addFreshEntity(strike);
        level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, entity.getX(), entity.getEyeY(), entity.getZ(),
                10, 0.2, 0.2, 0.2, 0.1);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.CAST_LIGHT.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 1.3F);
        instance.addMasteryPoint(entity);
        // Set only after a successful launch; a failed energy check sets no cooldown.
        instance.setCoolDown(RAINBOW_CD, 2);
    }

    // =====================================================================
    // Attribute helpers
    // =====================================================================

    private void addDodgeModifiers(LivingEntity entity) {
        AttributeInstance melee = entity.getAttribute(TensuraAttributes.AUTO_MELEE_DODGE_CHANCE);
        if (melee != null) {
            // Adds a flat 0.30 to the dodge chance, replacing any earlier modifier with the same
            // ID.
            melee.addOrReplacePermanentModifier(new AttributeModifier(
                    SENTINEL_MELEE, 0.30, AttributeModifier.Operation.ADD_VALUE));
        }
        AttributeInstance proj = entity.getAttribute(TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE);
        if (proj != null) {
            proj.addOrReplacePermanentModifier(new AttributeModifier(
                    SENTINEL_PROJ, 0.30, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    private void removeDodgeModifiers(LivingEntity entity) {
        AttributeInstance melee = entity.getAttribute(TensuraAttributes.AUTO_MELEE_DODGE_CHANCE);
        // Entities lacking either attribute are skipped, matching the null checks in
        // addDodgeModifiers.
        if (melee != null) melee.removeModifier(SENTINEL_MELEE);
        AttributeInstance proj = entity.getAttribute(TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE);
        if (proj != null) proj.removeModifier(SENTINEL_PROJ);
    }
}
