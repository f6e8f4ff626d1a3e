package com.daltario.tensura_minesura.ability.magic.holy;

import com.daltario.tensura_minesura.event.HolyMagicHandler;
import com.daltario.tensura_minesura.registry.magic.HolyMagics;
import com.daltario.tensura_minesura.registry.sound.ModSounds;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.registry.particle.TensuraParticleTypes;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Consecration — a holy domain rooted where the caster is looking.
 *
 * <p>Released, it marks a consecrated sphere for 10 seconds with a spinning ground circle and a
 * smaller circle above it; every pulse lashes all nearby enemies with holy light while
 * <em>healing the caster's allies</em>.</p>
 *
 * <p>The visible particle ring, the damage and the healing are kept identical in size — what the
 * player sees <em>is</em> the thing that hits/heals.</p>
 */
public class ConsecrationMagic extends BaseHolyMagic {

    /**
     * One radius drives the ground circle, the particle ring, the healing and the damage, so
     * changing it changes all four together.
     */
    private static final double RADIUS = 7.5D;
    private static final int DURATION = 200;             // 10 seconds of consecration
    private static final int PULSE = 20;                 // one pulse per second
    private static final float BURN = 12.0F;
    private static final float HEAL = 4.0F;              // 2 hearts to allies per pulse

    @Override
    public int getDefaultCastTime() {
        return 30;
    }

    @Override
    public int getMasteryCastTime() {
        return 12;
    }

    @Override
    protected double getRequiredEP() {
        return 750_000;
    }

    @Override
    protected int getCooldown() {
        return 25;
    }

    @Override
    protected @Nullable ManasSkill getPrerequisite() {
        return HolyMagics.RADIANT_CHAINS.get();
    }

    @Override
    public double getMagiculeCost(LivingEntity livingEntity, ManasSkillInstance instance, int keyNumber) {
        return 2500;
    }

    @Override
    protected void applyCastingVisual(ManasSkillInstance instance, Player entity, int chargeTicks, int keyNumber, int castTime) {
        super.applyCastingVisual(instance, entity, chargeTicks, keyNumber, castTime);
        if (castTime > 1) this.holyCircle(instance, entity, keyNumber, 0.7F);
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int castingTicks, int keyNumber, int mode) {
        if (!this.ready(instance, entity, castingTicks, mode)) return;
        ServerLevel level = (ServerLevel) entity.level();

        // Where the domain roots: wherever the caster is looking, up to 24 blocks away.
        Vec3 center = ObjectSelectionHelper.getPlayerPOVHitResult(level, entity, ClipContext.Fluid.NONE, 24.0D)
                .getLocation();

        // The consecration circle is a world-rooted sigil — it stays put and spins while the domain
        // lasts — and a smaller one floats above it.
        this.worldCircle(instance, entity, mode, (float) RADIUS, center.add(0, 0.1D, 0), DURATION, true);
        // The upper circle is 7.5 × 0.45 = 3.375 wide.
        this.worldCircle(instance, entity, mode, (float) RADIUS * 0.45F, center.add(0, 1.2D, 0), DURATION, true);

        level.playSound(null, center.x, center.y, center.z, ModSounds.HOLY_CAST.get(), TensuraSkill.ABILITY_SOUND, 1.6F, 0.9F);

        // The loop bound is inclusive: 200 / 20 = 10 gives 11 pulses, at ticks 0, 20 … 200.
        for (int i = 0; i <= DURATION / PULSE; i++) {
            final int pulse = i;
            // Each pulse uses the centre and caster captured at release, so the domain never
            // moves.
            HolyMagicHandler.schedule(level, pulse * PULSE, () -> {
                // The wide gold ring — exactly RADIUS, matching what hits and heals.
                for (int a = 0; a < 24; a++) {
                    // 24 points spaced 15° apart.
                    double ang = 2 * Math.PI * a / 24;
                    level.sendParticles(ParticleTypes.END_ROD,
                            center.x + Math.cos(ang) * RADIUS, center.y + 0.1D, center.z + Math.sin(ang) * RADIUS,
                            1, 0, 0.12D, 0, 0.01D);
                }
                // Rising light picks out the consecration plane.
                level.sendParticles(TensuraParticleTypes.SOLAR_FLASH.get(), center.x, center.y + 0.5D, center.z,
                        8, RADIUS * 0.6D, 0.3D, RADIUS * 0.6D, 0.02D);
                level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, center.x, center.y + 0.4D, center.z,
                        10, RADIUS * 0.6D, 0.3D, RADIUS * 0.6D, 0.02D);

                // Heal the caster's allies.
                for (LivingEntity ally : alliesIn(entity, center, RADIUS)) {
                    // Only wounded allies are healed, 4 each pulse, for at most 44 over 11 pulses.
                    if (ally.getHealth() < ally.getMaxHealth()) ally.heal(HEAL);
                }
                // Blast all nearby enemies.
                holyBlast(instance, entity, center, RADIUS, mode, BURN, false, null);
            });
        }
        // Bookkeeping runs at release, before the scheduled pulses fire.
        this.finish(instance, entity, mode);
    }

}
