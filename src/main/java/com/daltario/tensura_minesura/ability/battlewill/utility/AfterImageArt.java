/*
 * Gives a short escape: pressing the key adds a very short invisibility and Speed III, then stores
 * in the entity's persistent data the game tick when the effect ends. onBeingDamaged compares the
 * current game time with that stored tick to refuse damage until it is reached. The art has a
 * single mode, costs a fixed amount of aura, and its cooldown is shorter once mastered.
 */
package com.daltario.tensura_minesura.ability.battlewill.utility;

import com.daltario.tensura_minesura.ability.battlewill.MagiculeMartialArt;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Brief invisibility plus Speed III for 4 seconds; damage is ignored while it lasts.
 * Mastery shortens the cooldown.
 */
public class AfterImageArt extends MagiculeMartialArt {
    /**
     * This is the NBT key for the game tick when damage immunity ends, and other code can read it
     * because it is public.
     */
    public static final String UNTIL = "AfterImageUntil";

    private static final double AURA = 200;
    /**
     * The value is 80 ticks, which is 4 seconds at 20 ticks per second, and it is used for both
     * the speed effect and the immunity window.
     */
    private static final int DURATION = 80;
    private static final int CD = 45;
    private static final int CD_MASTERED = 30;

    @Override
    public int getModes(ManasSkillInstance i) { return 1; }
    @Override
    public String getModeId(ManasSkillInstance i, int mode) { return "after_image"; }

    /**
     * Always false, so this requirement check never unlocks the art.
     */
    public boolean checkAcquiringRequirement(Player entity, double newEP) { return false; }
    public double getAuraCost(LivingEntity e, ManasSkillInstance i, int mode) { return AURA; }

    public void onPressed(ManasSkillInstance i, LivingEntity e, int keyNumber, int mode) {
        // Only the server applies effects, so the client returns before any energy or cooldown
        // check.
        if (i.onCoolDown(mode) || e.level().isClientSide) return;
        if (EnergyHelper.isOutOfEnergy(e, i, mode)) return;
        boolean mastered = i.isMastered(e);

        // Invisibility lasts only 4 ticks, while speed (amplifier 2, which is level III) lasts the
        // full DURATION.
        e.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 4, 0, false, false, false));
        e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, DURATION, 2, false, false, true));
        // Example: pressed at game time 1000, UNTIL is set to 1080, and hits are refused from tick
        // 1000 through 1079.
        e.getPersistentData().putLong(UNTIL, e.level().getGameTime() + DURATION);

        if (e.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.CLOUD, e.getX(), e.getY() + e.getBbHeight() / 2f, e.getZ(),
                    20, 0.3, 0.4, 0.3, 0.02);
        }
        e.level().playSound(null, e.getX(), e.getY(), e.getZ(),
                TensuraSoundEvents.INSTANT_MOVE.get(), TensuraSkill.ABILITY_SOUND, 0.8f, 1.4f);

        i.addMasteryPoint(e);
        i.setCoolDown(mastered ? CD_MASTERED : CD, mode);
    }

    // no damage while vanished
    public boolean onBeingDamaged(ManasSkillInstance i, LivingEntity e, DamageSource src, float amount) {
        // Returns false while inside the window. If the key was never written, getLong gives 0, so
        // damage is always allowed.
        return e.level().getGameTime() >= e.getPersistentData().getLong(UNTIL);
    }
}
