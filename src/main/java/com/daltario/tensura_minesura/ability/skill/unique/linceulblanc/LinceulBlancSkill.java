/*
 * Defines the Linceul Blanc unique skill, a toggle with two modes. Toggling on adds armor and
 * toughness modifiers that scale with max EP under ABSOLUTE_ZERO_ARMOR, the id that
 * LinceulBlancEvents checks. While toggled on, anything that damages the holder is slowed and
 * chilled. Mode 0 ("cold_heart") is held: it summons a haki field that keeps nearby entities
 * frozen, grants mastery over time and sets a cooldown on release. Mode 1 ("linceul") is a press
 * that checks energy, then freezes non-allied mobs within 30 blocks for a time based on their tags
 * and sets a 600-tick cooldown.
 */
package com.daltario.tensura_minesura.ability.skill.unique.linceulblanc;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.skill.extra.HakiSkill;
import io.github.manasmods.tensura.entity.magic.field.haki.HakiField;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;

public class LinceulBlancSkill extends Skill {
    /**
     * A single id names both the armor and the toughness modifier; they live on different
     * attributes, so they do not collide, and the id is also how they are found and removed.
     */
    public static final ResourceLocation ABSOLUTE_ZERO_ARMOR = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "absolute_zero_armor");

    public LinceulBlancSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public int getMaxMastery() {
        // Falls back to 1000 when the skill config is not loaded.
        if (SKILL_CONFIG == null) return 1000;
        return super.getMaxMastery();
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    public boolean shouldTriggerReleaseOnHeldInterrupt(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        return true;
    }

    /**
     * Bonuses scale with max EP. For example, 50000 EP gives 5 + 5 = 10 armor and 2 + 2.5 = 4.5
     * toughness; addOrReplace means toggling on again replaces the old values.
     */
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        double ep = EnergyHelper.getMaxEP(entity);

        double armorBonus = 5.0D + (ep / 10000.0D);

        double toughnessBonus = 2.0D + (ep / 20000.0D);

        AttributeInstance armor = entity.getAttribute(Attributes.ARMOR);
        // Entities without an armor or toughness attribute simply get no bonus for it.
        if (armor != null) {
            armor.addOrReplacePermanentModifier(new AttributeModifier(ABSOLUTE_ZERO_ARMOR, armorBonus, AttributeModifier.Operation.ADD_VALUE));
        }
        AttributeInstance toughness = entity.getAttribute(Attributes.ARMOR_TOUGHNESS);
        if (toughness != null) {
            toughness.addOrReplacePermanentModifier(new AttributeModifier(ABSOLUTE_ZERO_ARMOR, toughnessBonus, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        AttributeInstance armor = entity.getAttribute(Attributes.ARMOR);
        if (armor != null) armor.removeModifier(ABSOLUTE_ZERO_ARMOR);

        AttributeInstance toughness = entity.getAttribute(Attributes.ARMOR_TOUGHNESS);
        if (toughness != null) toughness.removeModifier(ABSOLUTE_ZERO_ARMOR);
    }

    /**
     * Retaliation applies only while toggled on: Slowness II plus chill for 100 ticks on a living
     * attacker. The method returns true in every case.
     */
    public boolean onBeingDamaged(ManasSkillInstance instance, LivingEntity entity, DamageSource damageSource, float amount) {
        if (instance.isToggled()) {
            Entity attacker = damageSource.getEntity();
            if (attacker instanceof LivingEntity livingAttacker) {
                livingAttacker.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN, 100, 1));

                Optional<Holder.Reference<MobEffect>> chillEffect = BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.fromNamespaceAndPath("tensura", "chill"));

                chillEffect.ifPresent(mobEffectReference -> livingAttacker.addEffect(new net.minecraft.world.effect.MobEffectInstance(mobEffectReference, 100, 0)));
            }
        }
        return true;
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 2;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // Mode 0 is "cold_heart"; every other mode number maps to "linceul".
        return mode == 0 ? "cold_heart" : "linceul";
    }

    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // Flips between 0 and 1 and ignores the reverse flag, since there are only two modes.
        return mode == 0 ? 1 : 0;
    }

    /**
     * Only mode 0 does anything while held; the return value reports whether the haki field is
     * active this tick.
     */
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        if (mode == 0) {
            if (instance.onCoolDown(mode)) return false;
            // Energy is checked only on ticks 0, 20, 40 and so on, so holding stops at most 20
            // ticks after energy runs out.
            if (heldTicks % 20 == 0 && EnergyHelper.isOutOfEnergy(entity, instance, mode)) {
                return false;
            }
            int masteryHoldTick = TensuraSkill.BASE_CONFIG.Mastery.masteryHoldTick;
            // Mastery is granted at each positive multiple of the configured hold interval; for
            // example, an interval of 100 rewards ticks 100 and 200, but never tick 0.
            if (heldTicks > 0 && heldTicks % masteryHoldTick == 0) {
                instance.addMasteryPoint(entity);
            }

            // Freezing and particles happen only on ticks where summonHaki reports the field as
            // active.
            boolean isActive = HakiSkill.summonHaki(instance, entity, mode, heldTicks, this, HakiField.HakiVariant.DEMON_LORD, 1.0D);

            if (isActive) {
                double radius = 10.0D;
                // Targets come from a box grown by 10 around the user, while the particle ring
                // below is a circle of radius 10.
                List<LivingEntity> targets = entity.level().getEntitiesOfClass(LivingEntity.class, entity.getBoundingBox().inflate(radius), target -> target != entity);

                for (LivingEntity vic : targets) {
                    // The frozen counter is set back to 140 on every active held tick, so victims
                    // stay frozen while the key is held.
                    vic.setTicksFrozen(140);

                    Optional<Holder.Reference<MobEffect>> frozenEffect = BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.fromNamespaceAndPath("tensura", "frost"));
                    frozenEffect.ifPresent(effect -> vic.addEffect(new net.minecraft.world.effect.MobEffectInstance(effect, 100, 0)));
                }

                // Every fourth tick the client draws a ring of 24 snowflakes, one every 15 degrees
                // at radius 10.
                if (entity.level().isClientSide && heldTicks % 4 == 0) {
                    for(int i = 0; i < 360; i += 15) {
                        double angle = Math.toRadians(i);
                        double px = entity.getX() + Math.cos(angle) * radius;
                        double pz = entity.getZ() + Math.sin(angle) * radius;
                        entity.level().addParticle(ParticleTypes.SNOWFLAKE, px, entity.getY() + 0.2, pz, 0, 0.02, 0);
                    }
                }
            }
            return isActive;
        }
        return false;
    }

    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        if (mode != 0) return;
        if (entity.level().isClientSide()) return;

        // A release with no held ticks sets no cooldown.
        if (heldTicks <= 0) return;

        // The cooldown is 100 ticks once mastered and 200 ticks before that.
        int cooldown = instance.isMastered(entity) ? 100 : 200;
        instance.setCoolDown(cooldown, mode);
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (mode == 0) {
            // Pressing mode 0 stores HakiID as 0 in the instance tag before holding begins, and
            // marks the instance dirty.
            instance.getOrCreateTag().putInt("HakiID", 0);
            instance.markDirty();
        } else if (mode == 1) {
            // Running out of energy cancels the burst without setting a cooldown.
            if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

            net.minecraft.world.level.Level level = entity.level();
            double radius = 30.0D;

            // A null player argument lets everyone nearby hear the sound, including the user.
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 2.0F, 0.5F);
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 1.0F, 1.5F);

            // The user and anyone isAlliedTo reports as an ally are excluded from the 30-block
            // box.
            List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, entity.getBoundingBox().inflate(radius), target -> target != entity && !target.isAlliedTo(entity));

            for (LivingEntity target : targets) {
                // Only Enemy or Mob targets are affected, so other players in range are skipped.
                if (target instanceof Enemy || target instanceof Mob) {
                    // Resistance is read from scoreboard tags or the vanilla freeze-immune type
                    // tag. Nullification takes priority: 60 ticks with it, 100 with resistance,
                    // 200 with neither.
                    boolean hasIceNull = target.getTags().contains("ice_nullification");
                    boolean hasIceResist = target.getTags().contains("ice_resistance") || target.getType().is(net.minecraft.tags.EntityTypeTags.FREEZE_IMMUNE_ENTITY_TYPES);

                    int freezeDurationTicks;
                    if (hasIceNull) {
                        freezeDurationTicks = 3 * 20;
                    } else if (hasIceResist) {
                        freezeDurationTicks = 5 * 20;
                    } else {
                        freezeDurationTicks = 10 * 20;
                    }

                    // Frozen ticks exceed the effect duration by 140; for an ordinary mob that is
                    // 200 + 140 = 340.
                    target.setTicksFrozen(freezeDurationTicks + 140);
                    // Amplifier 4 gives level V slowness and mining fatigue.
                    target.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN, freezeDurationTicks, 4));
                    target.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.DIG_SLOWDOWN, freezeDurationTicks, 4));

                    Optional<Holder.Reference<MobEffect>> frostEffect = BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.fromNamespaceAndPath("tensura", "frost"));
                    frostEffect.ifPresent(effect -> target.addEffect(new net.minecraft.world.effect.MobEffectInstance(effect, freezeDurationTicks, 0)));
                }
            }

            // The cooldown is set even when no target was hit.
            instance.setCoolDown(600, mode);

            // Particles are sent from the server so all nearby clients see the burst.
            if (level instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(ParticleTypes.POOF, entity.getX(), entity.getY() + 1.0D, entity.getZ(), 50, 0.5D, 0.5D, 0.5D, 0.1D);

                int waveParticles = 180;
                double expansionSpeed = 1.5D;

                for (int i = 0; i < waveParticles; i++) {
                    double angle = 2.0D * Math.PI * i / waveParticles;
                    double dx = Math.cos(angle) * expansionSpeed;
                    double dz = Math.sin(angle) * expansionSpeed;

                    // With a count of 0, sendParticles treats the offsets as a velocity, so each
                    // of the 180 particles, spaced 2 degrees apart, flies outward along its own
                    // angle.
                    serverLevel.sendParticles(ParticleTypes.CLOUD, entity.getX(), entity.getY() + 0.2D, entity.getZ(), 0, dx, 0.0D, dz, 1.0D);

                    serverLevel.sendParticles(ParticleTypes.SNOWFLAKE, entity.getX(), entity.getY() + 1.0D, entity.getZ(), 0, dx * 1.5D, 0.2D, dz * 1.5D, 1.0D);
                    serverLevel.sendParticles(ParticleTypes.ITEM_SNOWBALL, entity.getX(), entity.getY() + 0.5D, entity.getZ(), 0, dx * 0.8D, 0.1D, dz * 0.8D, 1.0D);
                }
            }
        }
    }
}
