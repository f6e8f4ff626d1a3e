/*
 * Hooks the end of BlackFlameSkill.onTouchEntity to put Antiheal on the target. This happens only
 * when the feature is enabled in AntihealConfig and the attacker has mastered this skill instance.
 * The effect length in ticks comes from the same config.
 */
package com.daltario.tensura_minesura.mixin;

import com.daltario.tensura_minesura.event.AntihealConfig;
import com.daltario.tensura_minesura.registry.effect.ModEffects;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.extra.BlackFlameSkill;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * An attacker who has Black Flame mastered applies a short
 * {@link ModEffects#ANTIHEAL} effect on the target whenever
 * {@link BlackFlameSkill#onTouchEntity} runs.
 */
@Mixin(BlackFlameSkill.class)
public class BlackFlameAntihealMixin {

    /**
     * TAIL runs after the original touch logic. The hook never reads or changes the returned
     * Boolean.
     */
    @Inject(
            method = "onTouchEntity",
            at = @At("TAIL"),
            remap = false
    )
    private void tensura_minesura$antihealOnMasteredCoating(ManasSkillInstance instance,
                                                            LivingEntity attacker, LivingEntity target,
                                                            DamageSource source, Changeable<Float> amount,
                                                            CallbackInfoReturnable<Boolean> cir) {
        // The config switch is checked first, so a disabled feature skips the mastery lookup.
        if (!AntihealConfig.ENABLED.get()) return;
        if (!instance.isMastered(attacker)) return;

        // Amplifier 0 is level I. The flags are non-ambient, particles shown and icon shown.
        target.addEffect(new MobEffectInstance(
                ModEffects.ANTIHEAL,
                AntihealConfig.BLACK_FLAME_DURATION_TICKS.get(),
                0,
                false,
                true,
                true
        ));
    }
}
