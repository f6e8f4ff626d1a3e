/*
 * Implements a three-mode ultimate skill whose passive hooks only act while it is in a slot. While
 * slotted, it rejects blindness and fear effects, cancels or reflects some incoming damage,
 * multiplies holy damage dealt and adds a holy follow-up to physical hits. Each tick it applies
 * buffs, and while toggled it blinds nearby entities and checks the energy upkeep. A key press
 * runs Solar Cataclysm or Eternal Gleam, or resets the beam, and hold/release drive the beam. Each
 * mode's cooldown is stored under the cooldown index equal to its mode number.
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
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

public class UltimateBaldurSkill extends BaseUltimateSkill {
    public static final double EVOLVE_MP = 7000;

    /**
     * Cooldown amounts passed to setCoolDown or beamRelease together with the matching mode index.
     */
    private static final int CATACLYSM_CD = 30;
    private static final int GLEAM_CD = 10;
    private static final int RAY_CD = 10;

    @Override
    public int getModes(ManasSkillInstance instance) {
        // Must agree with the cases in getModeId and with the mode dispatch in onPressed and
        // onHeld.
        return 3;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case 0 -> "solar_cataclysm";
            case 1 -> "eternal_gleam";
            case 2 -> "ray_of_rebirth";
            // Any mode outside 0 to 2 maps to this fallback id.
            default -> "default";
        };
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    /**
     * Costs are zero here because each attack checks its own energy through
     * EnergyHelper.isOutOfEnergy before doing anything.
     */
    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0;
    }

    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0;
    }

    // ---------- Holy detection ----------

    private boolean isHoly(DamageSource src) {
        // Either damage type counts as holy, so holy hits pass the owner's defences in
        // onBeingDamaged and are multiplied in onDamageEntity.
        return src.is(TensuraDamageTypes.HOLY_DAMAGE)
                || src.is(TensuraDamageTypes.LIGHT_ELEMENTAL);
    }

    // ---------- Passive ----------

    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity entity, Entity src, Changeable<MobEffectInstance> effect) {
        // Returning true lets the effect apply and false rejects it, so an unslotted owner or an
        // empty effect always passes through.
        if (!isInSlot(entity) || effect.isEmpty()) return true;
        MobEffectInstance e = effect.get();
        if (e.is(MobEffects.BLINDNESS)) return false;
        if (e.is(TensuraMobEffects.getReference(TensuraMobEffects.FEAR))) return false;
        return true;
    }

    /**
     * Returning false cancels the hit. The checks run in order: holy, invulnerability-bypassing
     * and Surtr-wielder damage always lands before any reflection or random negation is tried.
     */
    public boolean onBeingDamaged(ManasSkillInstance instance, LivingEntity entity, DamageSource src, float amount) {
        if (!isInSlot(entity)) return true;
        if (isHoly(src)) return true;
        if (src.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return true;

        // Atacantes com Surtr equipado não são bloqueados.
        LivingEntity attacker = src.getEntity() instanceof LivingEntity le ? le : null;
        boolean surtrOnSrc = attacker != null && hasUltimateEquipped(attacker, UltimateSurtrSkill.class);
        if (surtrOnSrc) return true;

        // Toggle: golpes de atacantes com EP menor ou igual são refletidos como dano HOLY e anulados.
        if (instance.isToggled() && attacker != null && attacker != entity) {
            IExistence selfEp = TensuraStorages.getExistenceFrom(entity);
            IExistence atkEp = TensuraStorages.getExistenceFrom(attacker);
            // The comparison is inclusive, so equal EP also reflects. If either side has no
            // existence storage, the reflection is skipped and only the random roll below applies.
            if (selfEp != null && atkEp != null && atkEp.getEP() <= selfEp.getEP()) {
                // The attacker takes 60% of the incoming amount as holy damage, so a 100-point hit
                // sends 60 back while the owner takes none.
                attacker.hurt(createSource(instance, entity, TensuraDamageTypes.HOLY_DAMAGE, 1), amount * 0.6f);
                if (entity.level() instanceof ServerLevel sl) {
                    sl.sendParticles(ParticleTypes.END_ROD,
                                    entity.getX(), entity.getY() + 1.0, entity.getZ(), 16, 0.5, 0.8, 0.5, 0.1);
                }
                entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                        TensuraSoundEvents.CAST_LIGHT.get(), TensuraSkill.ABILITY_SOUND, 0.8f, 1.6f);
                return false;
            }
        }

        // 18% de chance de anular o dano.
        return !(entity.getRandom().nextFloat() < 0.18f);
    }

    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target, DamageSource src, Changeable<Float> amount) {
        if (!isInSlot(owner)) return true;
        // Holy damage dealt is scaled before the bonus hit below reads it, so a 40-point holy hit
        // becomes 90.
        if (isHoly(src)) amount.set(amount.get() * 2.25f);
        if (TensuraDamageHelper.isPhysicalOrBattlewill(src, owner)) {
            // The bonus uses the already-updated amount, so a 20-point physical hit adds a 9-point
            // holy hit.
            bonusElementalHit(instance, owner, target, TensuraDamageTypes.HOLY_DAMAGE, 0, amount.get() * 0.45f);
        }
        return true;
    }

    @Override
    protected void clearOwnerPassives(ManasSkillInstance instance, LivingEntity entity) {
        // Performs the same three removals that onTick does when the skill leaves the slot.
        removeResistanceDegrade(entity);
        removeVitality(entity);
        removeSharedBuffs(entity);
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        // All buffs, heals and area effects run on the server only.
        if (entity.level().isClientSide) return;
        if (!isInSlot(entity)) {
            removeResistanceDegrade(entity);
            removeVitality(entity);
            removeSharedBuffs(entity);
            return;
        }

        applyResistanceDegrade(entity);
        applyVitality(entity, 0.30, 0.30);
        applyEnergyRegen(entity, 0.40, 0.60);

        auraParticles(entity, ParticleTypes.END_ROD, 3);

        // Heals only above half health and once every 20 ticks, so an entity with 100 max health
        // regains 3 per cycle while above 50.
        if (entity.getHealth() > entity.getMaxHealth() * 0.5f && entity.tickCount % 20 == 0) {
            entity.heal(entity.getMaxHealth() * 0.03f);
        }

        // Everything below applies only while the skill is toggled on.
        if (!instance.isToggled()) return;

        // Upkeep is checked every 20 ticks. When energy runs out, the toggle is switched off and
        // the instance is marked dirty so the change is recorded.
        if (entity.tickCount % 20 == 0 && EnergyHelper.isOutOfEnergy(entity, 0, 60)) {
            instance.setToggled(false);
            instance.markDirty();
            return;
        }

        // Rolled every tick, so the 12-block blindness pulse fires on about one tick in ten.
        if (entity.getRandom().nextFloat() < 0.10f) {
            aoeEffect(entity, entity.position(), 12, new MobEffectInstance(MobEffects.BLINDNESS, 100, 0));
        }
        if (entity.tickCount % 8 == 0 && entity.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.END_ROD, entity.getX(), entity.getY() + 1.0, entity.getZ(),
                    4, 0.6, 0.9, 0.6, 0.02);
        }
    }

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.DEFENCE_ACTIVATE.get(), TensuraSkill.ABILITY_SOUND, 1f, 1.3f);
    }

    // ---------- Actives ----------

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int key, int mode) {
        if (entity.level().isClientSide) return;
        // Modes 0 and 1 use cooldown index 0 and 1. Mode 2 ignores cooldown on press because its
        // cooldown is applied on release.
        if (mode == 0 && !instance.onCoolDown(0)) cataclysm(instance, entity);
        else if (mode == 1 && !instance.onCoolDown(1)) gleam(instance, entity);
        else if (mode == 2) resetBeam(instance);
    }

    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        if (mode != 2) return false;
        // Passes the beam settings to the base class and returns its result. Mastery changes one
        // argument from 20 to 8.
        return beamHold(entity, instance, 2, MiscEntityTypes.SOLAR_BEAM.get(),
                MagicCircleVariant.LIGHT,
                200, 35f, 600, 150,
                instance.isMastered(entity) ? 8 : 20,
                heldTicks, "§eRay of Rebirth");
    }

    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        // The beam's cooldown starts only when the key is released.
        if (mode == 2) beamRelease(entity, instance, 2, RAY_CD);
    }

    // ---------- Attacks ----------

    private void cataclysm(ManasSkillInstance instance, LivingEntity entity) {
        // Runs with a cost of 2400. If energy is short, it returns before any cooldown or mastery
        // point is applied, so the player can try again at once.
        if (EnergyHelper.isOutOfEnergy(entity, 0, 2400)) return;
        castCircle(entity, MagicCircleVariant.LIGHT, instance, 0);

        // Dano holy e cegueira em AoE de raio 16.
        aoeHurt(instance, entity, entity.position(), 16, TensuraDamageTypes.HOLY_DAMAGE, 0, 640f);
        aoeEffect(entity, entity.position(), 16, new MobEffectInstance(MobEffects.BLINDNESS, 100, 0));

        if (entity.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.END_ROD, entity.getX(), entity.getY() + 1.0, entity.getZ(),
                    120, 4.0, 2.0, 4.0, 0.3);
            sl.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, entity.getX(), entity.getY() + 1.0, entity.getZ(),
                    60, 6.0, 2.0, 6.0, 0.3);
            sl.sendParticles(ParticleTypes.FLASH, entity.getX(), entity.getY() + 1.0, entity.getZ(), 2, 0, 0, 0, 0);
        }
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.CAST_LIGHT.get(), TensuraSkill.ABILITY_SOUND, 2f, 0.8f);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.BEACON_ACTIVATE, TensuraSkill.ABILITY_SOUND, 1.5f, 1.2f);

        // Shakes within a radius of 16, the same reach as the damage.
        shake(entity, 16, 0.05f, 18);
        instance.addMasteryPoint(entity);
        // The cooldown is set last, so it applies only after the full cast has run.
        instance.setCoolDown(CATACLYSM_CD, 0);
    }

    private void gleam(ManasSkillInstance instance, LivingEntity entity) {
        // Runs with a cost of 700 and follows the same early return as cataclysm when energy is
        // short.
        if (EnergyHelper.isOutOfEnergy(entity, 0, 700)) return;
        castCircle(entity, MagicCircleVariant.LIGHT, instance, 1);

        // Projétil de aura holy que aplica cegueira.
        shootAuraBullet(entity, instance, 1, Element.HOLY, 480f, 2.6f,
                new MobEffectInstance(MobEffects.BLINDNESS, 120, 0));

        // Cura o usuário e aliados num raio de 8.
        AABB box = entity.getBoundingBox().inflate(8);
        // The predicate includes the caster itself. Each match heals 9% of its own max health, so
        // a 40-health ally gains 3.6.
        for (LivingEntity le : entity.level().getEntitiesOfClass(LivingEntity.class, box,
                l -> l == entity || l.isAlliedTo(entity))) {
            le.heal(le.getMaxHealth() * 0.09f);
        }

        if (entity.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.END_ROD, entity.getX(), entity.getEyeY(), entity.getZ(),
                    50, 0.5, 0.5, 0.5, 0.15);
        }
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.CAST_LIGHT.get(), TensuraSkill.ABILITY_SOUND, 1.4f, 1.0f);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.BEACON_POWER_SELECT, TensuraSkill.ABILITY_SOUND, 1.3f, 1.4f);

        shake(entity, 7, 0.03f, 10);
        instance.addMasteryPoint(entity);
        // Stored under cooldown index 1, which onPressed checks before running mode 1.
        instance.setCoolDown(GLEAM_CD, 1);
    }

}
