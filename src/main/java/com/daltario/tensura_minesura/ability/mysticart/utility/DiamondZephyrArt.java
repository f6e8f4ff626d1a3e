/*
 * When the art is off cooldown and affordable, a press applies the Diamond Zephyr effect at
 * amplifier 0 for a duration that depends on mastery. It then shows particles, plays a chime, adds
 * a mastery point and starts the cooldown.
 */
package com.daltario.tensura_minesura.ability.mysticart.utility;

import com.daltario.tensura_minesura.ability.battlewill.MagiculeMartialArt;
import com.daltario.tensura_minesura.registry.effect.ModEffects;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/** Diamond Zephyr: wraps the user in the Diamond Zephyr effect (speed, knockback resistance, flame boost). */
public class DiamondZephyrArt extends MagiculeMartialArt {

    private static final double MAGICULE_COST = 500.0;
    /**
     * At 20 ticks per second, 400 ticks is 20 seconds and 800 ticks is 40 seconds.
     */
    private static final int DURATION = 400;
    private static final int DURATION_MASTERED = 800;
    private static final int COOLDOWN = 30;

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return MAGICULE_COST;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // This method has no side check, so the effect and sound calls run on whichever side calls
        // it; only the particles are limited to the server.
        if (instance.onCoolDown(mode)) return;
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

        int duration = instance.isMastered(entity) ? DURATION_MASTERED : DURATION;
        // The arguments make the effect non-ambient and hide its particles, but still show its
        // icon.
        entity.addEffect(new MobEffectInstance(ModEffects.DIAMOND_ZEPHYR, duration, 0, false, false, true));
        if (entity.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.END_ROD, entity.getX(), entity.getY() + 1.0, entity.getZ(),
                    20, 0.4, 0.6, 0.4, 0.05);
        }
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.AMETHYST_BLOCK_CHIME, TensuraSkill.ABILITY_SOUND, 1.0F, 1.2F);
        instance.addMasteryPoint(entity);
        // The cooldown starts only after a press passes both checks.
        instance.setCoolDown(COOLDOWN, mode);
    }
}
