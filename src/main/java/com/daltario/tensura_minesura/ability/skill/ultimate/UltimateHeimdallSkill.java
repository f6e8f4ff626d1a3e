/*
 * Runs a three-mode skill on the server. onTick keeps passives on the slotted owner, and clears
 * them each tick through clearOwnerPassives once it is unslotted. The passives are analysis
 * attributes for players, presence sense, resistance degrade, dodge, particles, thought
 * acceleration and energy regen. onPressed casts the mode 0 party buff and the mode 2 bullet, and
 * only resets beam state for mode 1. onHeld and onRelease drive the mode 1 beam through beamHold
 * and beamRelease, reading the "beamFired" tag flag to add rainbow dust and sound once the beam is
 * firing. While slotted, onEffectAdded returns false for six sight, mind and silence effects.
 */
package com.daltario.tensura_minesura.ability.skill.ultimate;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.AttributeHelper;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

// Mode0 Ragnarok's Warning (party buff + warning horn),
// held-mode1 Bifrost's Judgment (holy beam), mode2 Spectrum Strike.
// Passive: analysis, presence sense, thought acceleration, dodge, energy regen.
public class UltimateHeimdallSkill extends BaseUltimateSkill {

    public static final double EVOLVE_MP = 4000;

    /**
     * Warning sets its cooldown on slot 0, the beam on slot 1 through beamRelease, and Strike on
     * slot 2.
     */
    private static final int WARNING_CD = 45, BEAM_CD = 10, STRIKE_CD = 12;

    @Override
    public int getModes(ManasSkillInstance i) { return 3; }

    @Override
    public String getModeId(ManasSkillInstance i, int m) {
        return switch (m) { case 0 -> "ragnaroks_warning"; case 1 -> "bifrosts_judgment"; case 2 -> "spectrum_strike"; default -> "default"; };
    }

    @Override public boolean canBeToggled(ManasSkillInstance i, LivingEntity e) { return true; }
    @Override public boolean canTick(ManasSkillInstance i, LivingEntity e) { return true; }
    @Override public double getAuraCost(LivingEntity e, ManasSkillInstance i, int m) { return 0; }
    @Override public double getMagiculeCost(LivingEntity e, ManasSkillInstance i, int m) { return 0; }

    @Override
    public boolean onEffectAdded(ManasSkillInstance i, LivingEntity e, Entity s, Changeable<MobEffectInstance> mei) {
        // Returns true unless the skill is slotted and the effect is one of the six listed below,
        // which get false.
        if (!isInSlot(e) || mei.isEmpty()) return true;
        MobEffectInstance x = mei.get();
        return x.is(MobEffects.BLINDNESS) || x.is(MobEffects.CONFUSION)
                || x.is(TensuraMobEffects.getReference(TensuraMobEffects.FEAR))
                || x.is(TensuraMobEffects.getReference(TensuraMobEffects.SILENCE))
                || x.is(TensuraMobEffects.getReference(TensuraMobEffects.TRUE_BLINDNESS))
                || x.is(TensuraMobEffects.getReference(TensuraMobEffects.FLASHED_BLINDNESS)) ? false : true;
    }

    @Override
    public void onTick(ManasSkillInstance inst, LivingEntity entity) {
        if (entity.level().isClientSide) return;
        if (!isInSlot(entity)) {
            // This calls clearOwnerPassives directly on every tick the skill is unslotted.
            clearOwnerPassives(inst, entity);
            return;
        }
        // Analysis + presence sense.
        if (entity instanceof ServerPlayer sp) AttributeHelper.addAnalysisAttributes(sp, 2, 40);
        // The range 40 matches the removePresenceSense call in clearOwnerPassives.
        AttributeHelper.addPresenceSense(entity, 40);
        applyResistanceDegrade(entity);
        applyDodge(entity, 0.25, 0.35);
        auraDust(entity, 0.6f, 0.9f, 1.0f, 3);  // light blue aura particles
        applyThoughtAccel(entity);
        applyEnergyRegen(entity, 0.4, 0.6);
    }

    @Override
    protected void clearOwnerPassives(ManasSkillInstance inst, LivingEntity e) {
        // Only players get analysis attributes, matching the player check in onTick.
        if (e instanceof ServerPlayer sp) AttributeHelper.removeAnalysisAttributes(sp, false, true, true);
        AttributeHelper.removePresenceSense(e, 40);
        removeResistanceDegrade(e);
        removeDodge(e);
        removeSharedBuffs(e);
    }

    @Override
    public void onPressed(ManasSkillInstance inst, LivingEntity entity, int key, int mode) {
        if (entity.level().isClientSide) return;
        // In mode 1 a press only calls resetBeam; the beam itself is charged and fired from
        // onHeld.
        if (mode == 0 && !inst.onCoolDown(0)) { warning(inst, entity); }
        else if (mode == 1) { resetBeam(inst); }
        else if (mode == 2 && !inst.onCoolDown(2)) { strike(inst, entity); }
    }

    @Override
    public boolean onHeld(ManasSkillInstance inst, LivingEntity entity, int heldTicks, int mode) {
        // Only mode 1 uses holding; other modes end the hold at once.
        if (mode != 1) return false;
        // Bifrost's Judgment: shorter charge once mastered; rainbow particles while the beam fires
        boolean held = beamHold(entity, inst, 1, (EntityType) MiscEntityTypes.SPATIAL_RAY.get(), MagicCircleVariant.HOLY,
                360.0f, 36.0f, 700.0, 180.0, inst.isMastered(entity) ? 8 : 20, heldTicks, "§dBifrost's Judgment");
        // Once beamFired is true, the server adds rainbow dust every held tick and plays the light
        // cast sound every 8 ticks.
        if (!entity.level().isClientSide && inst.getOrCreateTag().getBoolean("beamFired")) {
            spawnRainbowDust(entity, heldTicks);
            if (heldTicks % 8 == 0) entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), TensuraSoundEvents.CAST_LIGHT.get(), TensuraSkill.ABILITY_SOUND, 1.3F, 0.7F);
        }
        // Passes on beamHold's result, so beamHold decides whether the hold continues.
        return held;
    }

    @Override
    public void onRelease(ManasSkillInstance i, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        // The mode 1 release goes to beamRelease, which receives the 10-unit beam cooldown for
        // slot 1.
        if (mode == 1) beamRelease(entity, i, 1, BEAM_CD);
    }

    // ===== Ragnarok's Warning: buff allies + warning horn =====
    private void warning(ManasSkillInstance inst, LivingEntity entity) {
        // When the owner is out of energy for 1400, nothing happens and no cooldown is set.
        if (EnergyHelper.isOutOfEnergy(entity, 0, 1400)) return;
        // The box reaches 50 blocks around the owner, and the predicate adds the owner itself. The
        // buffs last 900 ticks; DIG_SPEED amplifier 1 is level II.
        AABB box = entity.getBoundingBox().inflate(50);
        for (LivingEntity a : entity.level().getEntitiesOfClass(LivingEntity.class, box,
                x -> x == entity || x.isAlliedTo(entity))) {
            a.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.STRENGTHEN), 900, 0));
            a.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.PROTECTION), 900, 0));
            a.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, 900, 1));
        }
        // Two raid horns at different pitches layer the warning. A volume of 18 lets it be heard
        // far beyond the normal sound range.
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.RAID_HORN.value(), TensuraSkill.ABILITY_SOUND, 18.0F, 0.55F);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.RAID_HORN.value(), TensuraSkill.ABILITY_SOUND, 18.0F, 0.85F);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), TensuraSoundEvents.CAST_LIGHT.get(), TensuraSkill.ABILITY_SOUND, 2.5F, 0.6F);
        shake(entity, 34, 0.03f, 14);
        inst.addMasteryPoint(entity);
        inst.setCoolDown(WARNING_CD, 0);
    }

    // ===== Spectrum Strike =====
    private void strike(ManasSkillInstance inst, LivingEntity entity) {
        if (EnergyHelper.isOutOfEnergy(entity, 0, 1250)) return;
        // Fires a holy aura bullet tied to slot 2 that also carries a 120-tick blindness.
        shootAuraBullet(entity, inst, 2, Element.HOLY, 600.0f, 0.8f, new MobEffectInstance(MobEffects.BLINDNESS, 120, 0));
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), TensuraSoundEvents.CAST_LIGHT.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 1.3F);
        inst.addMasteryPoint(entity);
        inst.setCoolDown(STRIKE_CD, 2);
    }

}
