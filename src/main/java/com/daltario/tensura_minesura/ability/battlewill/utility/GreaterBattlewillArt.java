/*
 * Turns magicule into aura and boosts aura regeneration. While the key is held, every
 * CONVERT_INTERVAL ticks onHeld moves a share of maximum magicule into aura. The amount is limited
 * by the magicule the entity has and by the aura room left. While toggled on, a regeneration
 * modifier is kept in place every tick and removed when toggled off or forgotten. Mastery raises
 * both the conversion share and the regeneration bonus, and mastery points come from conversions
 * and from toggled ticks.
 */
package com.daltario.tensura_minesura.ability.battlewill.utility;

import com.daltario.tensura_minesura.ability.battlewill.MagiculeMartialArt;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.particle.TensuraParticleHelper;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.battlewill.UtilityArts;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;

import org.joml.Vector3f;

public class GreaterBattlewillArt extends MagiculeMartialArt {

    /**
     * A single fixed id lets addOrReplacePermanentModifier swap the bonus in place and lets
     * removeRegen find it.
     */
    private static final ResourceLocation REGEN_ID = rl("greater_battlewill_regen");
    private static final double REGEN_BONUS = 0.5;
    private static final double REGEN_BONUS_MASTERED = 1.0;
    /**
     * Compared against entity.tickCount, so a point is gained on every 200th tick of the entity's
     * age while toggled, not 200 ticks after toggling on.
     */
    private static final int TOGGLE_MASTERY_INTERVAL = 200;
    private static final int CONVERT_INTERVAL = 30;
    // share of max magicule converted into aura each interval while held
    private static final double CONVERT_PCT = 0.02;
    private static final double CONVERT_PCT_MASTERED = 0.04;
    /**
     * This is the minimum newEP needed to acquire the art, together with the two mastered arts.
     */
    private static final double MIN_EP = 300_000;
    private static final DustParticleOptions AURA_DUST = new DustParticleOptions(new Vector3f(1.0f, 0.65f, 0.10f), 1.2F);

    private static ResourceLocation rl(String path) {
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", path);
    }

    public boolean checkAcquiringRequirement(Player entity, double newEP) {
        return newEP >= MIN_EP && SkillUtils.isSkillMastered(entity, UtilityArts.BATTLEWILL.get()) && SkillUtils.isSkillMastered(entity, UtilityArts.VIOLENT_BREAK.get());
    }

    /**
     * The zero costs mean holding and toggling spend no energy of their own, and conversion only
     * moves magicule it already has.
     */
    public double getAuraCost(LivingEntity e, ManasSkillInstance i, int m) { return 0; }

    public double getMagiculeCost(LivingEntity e, ManasSkillInstance i, int m) { return 0; }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        if (entity.level().isClientSide) return true;

        // heldTicks == 1 is the first held tick, so the activation sound plays once per hold.
        if (heldTicks == 1) {
            entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    TensuraSoundEvents.BUFF_ACTIVATE.get(), TensuraSkill.ABILITY_SOUND, 0.7f, 1.4f);
        }

        if (heldTicks > 0 && heldTicks % 5 == 0) {
            TensuraParticleHelper.addServerParticlesAroundSelf(entity, AURA_DUST, 1.0);
        }

        // Conversion happens on ticks 30, 60, 90 and so on, and tick 0 is excluded.
        if (heldTicks > 0 && heldTicks % CONVERT_INTERVAL == 0) {
            IExistence ex = TensuraStorages.getExistenceFrom(entity);
            // Entities without existence storage skip conversion but still get the sound and
            // particles.
            if (ex == null) return true;

            double pct = instance.isMastered(entity) ? CONVERT_PCT_MASTERED : CONVERT_PCT;
            // Example: max magicule 10000 with a 0.02 share gives 200. With only 150 magicule left
            // this becomes 150, and with max aura 1000 and current aura 900 it is capped at 100.
            double convert = EnergyHelper.getMaxMagicule(entity) * pct;
            convert = Math.min(convert, ex.getMagicule());
            // Math.max(0, ...) keeps the cap from going negative when aura is above its maximum.
            convert = Math.min(convert, Math.max(0, EnergyHelper.getMaxAura(entity) - ex.getAura()));
            // With nothing to convert, the method returns before any mastery point or sound.
            if (convert <= 0) return true;

            ex.setMagicule(ex.getMagicule() - convert);
            EnergyHelper.gainAura(entity, convert, EnergyHelper.GainType.NORMAL);
            instance.addMasteryPoint(entity);

            entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    TensuraSoundEvents.GENERIC_CAST.get(), TensuraSkill.ABILITY_SOUND, 0.5f, 1.4f);
        }

        return true;
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) { return true; }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        // The tick hook only runs while toggled on, and onTick checks this again.
        return instance.isToggled(); // tick only while active
    }

    @Override
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        applyRegen(entity, instance.isMastered(entity));
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.BUFF_ACTIVATE.get(), TensuraSkill.ABILITY_SOUND, 0.6f, 1.0f);
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        removeRegen(entity);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.BUFF_DEACTIVATE.get(), TensuraSkill.ABILITY_SOUND, 0.6f, 1.0f);
    }

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide || !instance.isToggled()) return;
        // Replacing the modifier every tick makes the bonus move from 0.5 to 1.0 as soon as the
        // art becomes mastered.
        applyRegen(entity, instance.isMastered(entity));
        if (entity.tickCount % TOGGLE_MASTERY_INTERVAL == 0) instance.addMasteryPoint(entity);
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onForgetSkill(instance, entity);
        // Removes the regeneration modifier on forget, so a toggled-on bonus does not outlast the
        // skill.
        removeRegen(entity);
    }

    private void applyRegen(LivingEntity entity, boolean mastered) {
        AttributeInstance in = entity.getAttribute(TensuraAttributes.AURA_REGENERATION_MULTIPLIER);
        if (in == null) return;
        double bonus = mastered ? REGEN_BONUS_MASTERED : REGEN_BONUS;
        // ADD_VALUE adds 0.5, or 1.0 when mastered, to the aura regeneration multiplier.
        in.addOrReplacePermanentModifier(new AttributeModifier(REGEN_ID, bonus, AttributeModifier.Operation.ADD_VALUE));
    }

    private void removeRegen(LivingEntity entity) {
        AttributeInstance in = entity.getAttribute(TensuraAttributes.AURA_REGENERATION_MULTIPLIER);
        if (in != null) in.removeModifier(REGEN_ID);
    }
}
