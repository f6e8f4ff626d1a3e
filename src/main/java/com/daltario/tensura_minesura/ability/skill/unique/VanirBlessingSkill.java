/*
 * Implements a three-mode skill that also works as a toggle and as a passive. Toggling on adds a
 * melee dodge-chance modifier and 8 armor under fixed ids, and toggling off removes both by the
 * same ids. While the skill is in a slot, each server tick grants nearby allies Protection and
 * each physical hit stacks Fragility on the target. A dodged physical hit sets the graceBonusReady
 * tag, and the next outgoing hit spends it for +20 damage. Mode 0 fires on key press; modes 1 and
 * 2 run every tick while held, and mode 1's cooldown is set in onRelease through the claimHeld
 * tag.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import com.mojang.datafixers.util.Pair;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.entity.projectile.LightArrowProjectile;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class VanirBlessingSkill extends BaseUniqueSkill {
    /**
     * Fixed modifier ids let a toggle-on replace the existing modifier instead of stacking a
     * second one, and let toggle-off remove exactly the modifier that was added.
     */
    private static final ResourceLocation GRACE_MELEE = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "valkyrie_grace_melee");
    private static final ResourceLocation VANAHEIM_ARMOR = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "vanaheim_armor");
    /**
     * Energy amounts are passed as the third argument of EnergyHelper.isOutOfEnergy; the claim's
     * amount is checked once per 4-tick pulse, not every tick.
     */
    private static final double TOUCH_MP = 3000.0D;
    private static final double CLAIM_MP_PER_TICK = 20.0D;
    private static final double CLAIM_DMG_PER_TICK = 15.0D;
    private static final double RAIN_MP = 3000.0D;
    /**
     * Cooldowns go to slot 0 (touch), 1 (claim) and 2 (rain), matching the mode index each one
     * gates.
     */
    private static final int TOUCH_CD = 18;
    private static final int CLAIM_CD = 12;
    private static final int RAIN_CD = 15;

    public VanirBlessingSkill() {
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        // Modes 0 to 2 map to the ids below; any other value falls back to "default".
        return 3;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        String modeId;
        switch (mode) {
            case 0 -> modeId = "valkyries_touch";
            case 1 -> modeId = "folkvangs_claim";
            case 2 -> modeId = "seidr_rain";
            default -> modeId = "default";
        }

        return modeId;
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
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

    /**
     * Both modifiers use addOrReplace under fixed ids, so toggling on twice in a row leaves one
     * copy of each.
     */
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        this.addGraceModifier(entity);
        AttributeInstance armor = entity.getAttribute(Attributes.ARMOR);
        if (armor != null) {
            armor.addOrReplacePermanentModifier(new AttributeModifier(VANAHEIM_ARMOR, 8.0D, AttributeModifier.Operation.ADD_VALUE));
        }

        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), TensuraSoundEvents.DEFENCE_ACTIVATE.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 1.2F);
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        // Removal is by id, so it does nothing harmful if the modifiers were never added.
        this.removeGraceModifier(entity);
        AttributeInstance armor = entity.getAttribute(Attributes.ARMOR);
        if (armor != null) {
            armor.removeModifier(VANAHEIM_ARMOR);
        }

    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (!entity.level().isClientSide && this.isInSlot(entity)) {
            // Inflating by 15 in every direction gives a box reaching 15 blocks past each face of
            // the owner's hitbox.
            AABB box = entity.getBoundingBox().inflate(15.0D);

            // Nearby allies receive Protection
            for(LivingEntity ally : entity.level().getEntitiesOfClass(LivingEntity.class, box, (candidate) -> candidate != entity && candidate.isAlliedTo(entity))) {
                // Lasts 200 ticks at amplifier 0 with its particles and icon hidden, and it is
                // reapplied every tick, so allies keep it for as long as they stay in range.
                ally.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.PROTECTION), 200, 0, false, false, false));
            }

        }
    }

    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target, DamageSource source, Changeable<Float> amount) {
        if (!this.isInSlot(owner)) {
            return true;
        } else {
            if (TensuraDamageHelper.isPhysicalAttack(source)) {
                // Stack Fragility up to amplifier 4
                Holder<MobEffect> fragility = TensuraMobEffects.getReference(TensuraMobEffects.FRAGILITY);
                MobEffectInstance current = target.getEffect(fragility);
                // A fresh target gets amplifier 0, and each later physical hit raises it by one up
                // to 4: existing amplifier 2 becomes 3, and existing 4 stays 4. Each hit also
                // resets the duration to 160 ticks.
                int amplifier = current == null ? 0 : Math.min(4, current.getAmplifier() + 1);
                target.addEffect(new MobEffectInstance(fragility, 160, amplifier));
            }

            // Consumes the flag set by onBeingDamaged, so only one outgoing hit per dodge gets the
            // +20 bonus, and only while the skill is toggled.
            if (instance.isToggled() && instance.getOrCreateTag().getBoolean("graceBonusReady")) {
                amount.set(amount.get() + 20.0F);
                instance.getOrCreateTag().putBoolean("graceBonusReady", false);
                instance.markDirty();
            }

            return true;
        }
    }

    public boolean onBeingDamaged(ManasSkillInstance instance, LivingEntity entity, DamageSource source, float amount) {
        if (this.isInSlot(entity) && instance.isToggled()) {
            // A dodged physical hit cancels the damage and readies a bonus for the next attack
            if (TensuraDamageHelper.isPhysicalAttack(source) && entity.getRandom().nextFloat() < 0.25F) {
                instance.getOrCreateTag().putBoolean("graceBonusReady", true);
                instance.markDirty();
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide) {
        } else if (mode == 0 && !instance.onCoolDown(0)) {
            this.valkyriestouch(instance, entity);
        }
    }

    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // Returning false for any mode other than 1 or 2 ends holding straight away.
        return mode == 2 ? this.seidrRainHeld(instance, entity, heldTicks) : (mode == 1 ? this.folkvangsClaimHeld(instance, entity, heldTicks) : false);
    }

    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        // claimHeld is only set after at least one pulse passed the energy check, so a release
        // before the first paid pulse sets no cooldown.
        if (mode == 1 && !entity.level().isClientSide && instance.getOrCreateTag().getBoolean("claimHeld")) {
            instance.getOrCreateTag().remove("claimHeld");
            instance.setCoolDown(CLAIM_CD, 1);
            instance.markDirty();
        }

    }

    /**
     * The target comes from ObjectSelectionHelper within 15 blocks. It must be an ally or the
     * caster, otherwise the caster is healed instead, so an enemy under the crosshair is never
     * restored.
     */
    private void valkyriestouch(ManasSkillInstance instance, LivingEntity entity) {
        Level level = entity.level();
        LivingEntity ally = ObjectSelectionHelper.getTargetingEntity(entity, 15.0D, false, false);
        // Falls back to the caster when no ally is targeted
        if (ally == null || !ally.isAlliedTo(entity) && ally != entity) {
            ally = entity;
        }

        // If the energy check fails, nothing happens and no cooldown starts, so the key can be
        // pressed again at once.
        if (!EnergyHelper.isOutOfEnergy(entity, 0.0D, TOUCH_MP)) {
            ally.setHealth(ally.getMaxHealth());

            // Iterates over a copy so that removing effects does not change the collection being
            // looped over.
            for(MobEffectInstance effect : List.copyOf(ally.getActiveEffects())) {
                if (effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) {
                    ally.removeEffect(effect.getEffect());
                }
            }

            if (ally == entity) {
                // Only a self-cast grants the 40-tick invulnerability window.
                entity.invulnerableTime = 40;
            }

            if (level instanceof ServerLevel) {
                ServerLevel serverLevel = (ServerLevel)level;
                serverLevel.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, ally.getX(), ally.getY() + 1.0D, ally.getZ(), 50, 1.0D, 1.5, 1.0D, 0.2);
                serverLevel.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, ally.getX(), ally.getY() + 1.5, ally.getZ(), 20, 1.0D, 1.0D, 1.0D, 0.0D);
            }

            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.PLAYER_LEVELUP, TensuraSkill.ABILITY_SOUND, 1.0F, 1.4F);
            instance.addMasteryPoint(entity);
            instance.setCoolDown(TOUCH_CD, 0);
        }
    }

    /**
     * Runs every tick while mode 1 is held. Returning true keeps the hold going, and false ends it
     * when energy runs out.
     */
    private boolean folkvangsClaimHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks) {
        if (entity.level().isClientSide) {
            return true;
        } else {
            // Places the circle at three quarters of body height relative to the eyes. For a
            // 1.8-tall body with eyes at 1.62 the offset is 1.35 - 1.62 = -0.27.
            Vec3 circleOffset = new Vec3(0.0D, entity.getBbHeight() * 3.0F / 4.0F - entity.getEyeHeight(), 0.0D);
            MagicCircle.castMagicCircle(1.5F, 25, MagicCircleVariant.HOLY, entity, instance.getOrCreateTag(), 0.5F, circleOffset, instance, 1, Pair.of(0.0D, 0.0D));
            // The circle is drawn every tick, but energy, sound and the beam only act on every 4th
            // held tick, so damage lands at heldTicks 4, 8, 12 and so on.
            if (heldTicks % 4 != 0) {
                return true;
            } else if (EnergyHelper.isOutOfEnergy(entity, 0.0D, CLAIM_MP_PER_TICK)) {
                return false;
            } else {
                // At heldTicks 4 this opening sound and the %8 == 4 sound below both play on the
                // same tick.
                if (heldTicks == 4) {
                    entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), TensuraSoundEvents.CAST_LIGHT.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 1.2F);
                }

                // Marks that a paid pulse happened, so onRelease knows to start the claim
                // cooldown.
                instance.getOrCreateTag().putBoolean("claimHeld", true);
                instance.markDirty();
                if (heldTicks % 8 == 4) {
                    entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), TensuraSoundEvents.CAST_LIGHT.get(), TensuraSkill.ABILITY_SOUND, 0.7F, 1.5F);
                }

                ServerLevel serverLevel = (ServerLevel)entity.level();
                Vec3 start = entity.getEyePosition();
                Vec3 direction = entity.getLookAngle().normalize();

                // Walk the beam outward and pull the first enemy hit towards the caster
                for(double distance = 1.0D; distance <= 24.0D; ++distance) {
                    Vec3 point = start.add(direction.scale(distance));
                    serverLevel.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, point.x, point.y, point.z, 3, 0.15, 0.15, 0.15, 0.01);
                    serverLevel.sendParticles(ParticleTypes.END_ROD, point.x, point.y, point.z, 1, 0.1, 0.1, 0.1, 0.0D);
                    boolean pulled = false;

                    // Only entities that are neither the caster nor allied to it are hit; the
                    // first match at the nearest point gets 15 holy damage and then both loops
                    // stop, so each pulse affects one target.
                    for(LivingEntity target : entity.level().getEntitiesOfClass(LivingEntity.class, new AABB(point.x - 0.8, point.y - 0.8, point.z - 0.8, point.x + 0.8, point.y + 0.8, point.z + 0.8), (candidate) -> candidate != entity && !candidate.isAlliedTo(entity))) {
                        target.hurt(this.createSource(instance, entity, TensuraDamageTypes.HOLY_DAMAGE, 1), 15.0F);
                        // Pull speed is 0.4 toward the caster, with the vertical part cut to 30%
                        // so targets are dragged mostly along the ground.
                        Vec3 pull = entity.position().subtract(target.position()).normalize().scale(0.4);
                        target.setDeltaMovement(pull.x, pull.y * 0.3, pull.z);
                        // Setting hurtMarked makes the server send the new velocity to clients.
                        target.hurtMarked = true;
                        serverLevel.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, target.getX(), target.getY() + 1.0D, target.getZ(), 8, 0.3, 0.5, 0.3, 0.05);
                        pulled = true;
                        break;
                    }

                    if (pulled) {
                        break;
                    }
                }

                instance.addMasteryPoint(entity);
                return true;
            }
        }
    }

    /**
     * The cooldown is checked first, on both sides, so a hold started during cooldown ends at
     * once.
     */
    private boolean seidrRainHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks) {
        if (instance.onCoolDown(2)) {
            return false;
        } else if (entity.level().isClientSide) {
            return true;
        } else {
            boolean mastered = instance.isMastered(entity);
            // Mastery shortens the charge from 15 to 6 held ticks.
            int castTime = mastered ? 6 : 15;
            Vec3 circleOffset = new Vec3(0.0D, entity.getBbHeight() * 3.0F / 4.0F - entity.getEyeHeight(), 0.0D);
            MagicCircle.castMagicCircle(1.5F, 25, MagicCircleVariant.LIGHT, entity, instance.getOrCreateTag(), 0.5F, circleOffset, instance, 2, Pair.of(0.0D, 0.0D));
            // Keeps the hold alive while charging; the volley fires on the first tick that reaches
            // castTime.
            if (heldTicks < castTime) {
                return true;
            } else if (entity.level() instanceof ServerLevel) {
                ServerLevel level = (ServerLevel)entity.level();
                if (EnergyHelper.isOutOfEnergy(entity, 0.0D, RAIN_MP)) {
                    return false;
                } else {
                    BlockHitResult hitResult = ObjectSelectionHelper.getPlayerPOVHitResult(level, entity, ClipContext.Fluid.NONE, 30.0D);
                    // Aims at the centre of the block hit by a 30-block look raycast that ignores
                    // fluids.
                    Vec3 center = Vec3.atCenterOf(hitResult.getBlockPos());

                    // Rain light arrows down from above the targeted block
                    for(int i = 0; i < 22; ++i) {
                        // Each offset lies in [-2.5, 2.5), so the 22 arrows land spread over a 5
                        // by 5 area around the centre.
                        double offsetX = (entity.getRandom().nextDouble() - 0.5D) * 5.0D;
                        double offsetZ = (entity.getRandom().nextDouble() - 0.5D) * 5.0D;
                        LightArrowProjectile arrow = new LightArrowProjectile(level, entity);
                        arrow.setSpeed(2.0F);
                        arrow.setDamage(32.0F);
                        arrow.setLife(60);
                        arrow.setSkill(entity, instance, this, 2);
                        // Arrows start 10 to 12 blocks above the target block and are fired
                        // straight down at speed 2.
                        arrow.setPos(center.x + offsetX, center.y + 10.0D + entity.getRandom().nextDouble() * 2.0D, center.z + offsetZ);
                        arrow.shootFromRot(new Vec3(0.0D, -1.0, 0.0D));
                        level.addFreshEntity(arrow);
                    }

                    level.sendParticles(ParticleTypes.END_ROD, center.x, center.y + 10.0D, center.z, 40, 3.0D, 1.0, 3.0D, 0.05);
                    level.playSound(null, center.x, center.y, center.z, TensuraSoundEvents.CAST_LIGHT.get(), TensuraSkill.ABILITY_SOUND, 4.0F, 0.8F);
                    instance.addMasteryPoint(entity);
                    instance.setCoolDown(RAIN_CD, 2);
                    // Returning false ends the hold after one volley, which prevents a second
                    // volley before the cooldown is set.
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Adds 0.25 to the auto melee dodge attribute; entities without that attribute are skipped.
     */
    private void addGraceModifier(LivingEntity entity) {
        AttributeInstance melee = entity.getAttribute(TensuraAttributes.AUTO_MELEE_DODGE_CHANCE);
        if (melee != null) {
            melee.addOrReplacePermanentModifier(new AttributeModifier(GRACE_MELEE, 0.25, AttributeModifier.Operation.ADD_VALUE));
        }

    }

    private void removeGraceModifier(LivingEntity entity) {
        AttributeInstance melee = entity.getAttribute(TensuraAttributes.AUTO_MELEE_DODGE_CHANCE);
        if (melee != null) {
            melee.removeModifier(GRACE_MELEE);
        }

    }
}
