/*
 * Defines a single-target bind. On release it looks for an entity within 24 blocks; if none is
 * found, it plays a fail sound once the hold reaches cast time and returns before ready is
 * consulted. With a target, it cages the target through HolyMagicHandler, draws world circles at
 * head and feet, and applies the holy bind effect, all lasting 60 ticks. It also schedules three
 * holy-damage pulses at ticks 0, 20 and 40. Each pulse bypasses the target's hit cooldown, so
 * those hits are not swallowed by it.
 */
package com.daltario.tensura_minesura.ability.magic.holy;

import com.daltario.tensura_minesura.event.HolyMagicHandler;
import com.daltario.tensura_minesura.registry.effect.ModEffects;
import com.daltario.tensura_minesura.registry.sound.ModSounds;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Holy magic: Radiant Chains.
 * Binds the targeted entity between two world circles (above its head and at its feet)
 * and burns it with three holy pulses, one second apart.
 */
public class RadiantChainsMagic extends BaseHolyMagic {

    private static final float DMG_PER_PULSE = 10f;
    /**
     * One lifetime shared by cage, circles and bind effect so they end together; 60 ticks outlasts
     * the last pulse at tick 40.
     */
    private static final int BIND_TICKS = 60;
    private static final int PULSES = 3;
    private static final double RANGE = 24;

    public int getDefaultCastTime() {
        return 20;
    }

    public int getMasteryCastTime() {
        return 8;
    }

    @Override
    protected double getRequiredEP() {
        return 500_000;
    }

    @Override
    protected int getCooldown() {
        return 15;
    }

    @Override
    protected @Nullable ManasSkill getPrerequisite() {
        return null;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 1200;
    }


    @Override
    protected void applyCastingVisual(ManasSkillInstance instance, Player entity, int heldTicks,
                                      int mode, int castTime) {
        super.applyCastingVisual(instance, entity, heldTicks, mode, castTime);
        if (castTime > 1) {
            holyCircle(instance, entity, mode, 0.6f);
        }
    }

    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks,
                          int keyNumber, int mode) {
        // The target is searched before ready, so a miss leaves the spell before any readiness
        // handling.
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(entity, RANGE, false, true);
        if (target == null) {
            // The fail sound plays only on the server and only after a full hold, so an early
            // release with no target stays silent.
            if (!entity.level().isClientSide && heldTicks >= getCastingTime(instance, entity)) {
                entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                        TensuraSoundEvents.GENERIC_CAST_FAIL.get(),
                        TensuraSkill.ABILITY_SOUND, 1, 1);
            }
            return;
        }
        if (!this.ready(instance, entity, heldTicks, mode)) {
            return;
        }
        ServerLevel level = (ServerLevel) entity.level();

        // holy bind circles above the target's head and at its feet
        AABB bb = target.getBoundingBox();
        // Both circles take their x and z from the bounding-box centre, so they stack exactly
        // above one another.
        double cx = (bb.minX + bb.maxX) / 2.0;
        double cz = (bb.minZ + bb.maxZ) / 2.0;
        HolyMagicHandler.cageAround(level, target, 8, BIND_TICKS);
        // Width is the box width plus 0.6, but never below 1.2: a 0.6-wide box gives 1.2, and a
        // 1.4-wide box gives 2.0.
        float circleSize = (float) Math.max(1.2, (bb.maxX - bb.minX) + 0.6);
        // The head circle sits 0.25 above the box top; the foot circle below sits 0.02 above its
        // bottom.
        Vec3 head = new Vec3(cx, bb.maxY + 0.25, cz);
        worldCircle(instance, entity, mode, circleSize, head, BIND_TICKS, true);
        worldCircle(instance, entity, mode, circleSize, new Vec3(cx, bb.minY + 0.02, cz), BIND_TICKS, true);

        target.addEffect(new MobEffectInstance(ModEffects.HOLY_BIND, BIND_TICKS, 0, false, false, true));
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                ModSounds.HOLY_CAST.get(), TensuraSkill.ABILITY_SOUND, 1.6f, 1.2f);

        for (int p = 0; p < PULSES; p++) {
            // Pulse delays are p * 20, giving 0, 20 and 40 ticks.
            final int delay = p * 20;
            HolyMagicHandler.schedule(level, delay, () -> {
                // A target that has died before a pulse is skipped, so later pulses on a dead
                // target do nothing.
                if (!target.isAlive()) {
                    return;
                }
                // invulnerableTime is saved, zeroed for the hit and then restored, so each pulse
                // lands even right after another hit and the target keeps its previous hit
                // cooldown.
                int inv = target.invulnerableTime;
                target.invulnerableTime = 0;
                target.hurt(this.createSource(instance, entity, TensuraDamageTypes.HOLY_DAMAGE, mode), DMG_PER_PULSE);
                target.invulnerableTime = inv;
                level.sendParticles(ParticleTypes.END_ROD, target.getX(),
                        target.getY() + target.getBbHeight() * 0.5, target.getZ(),
                        8, 0.4, 0.6, 0.4, 0.02);
            });
        }
        // finish runs immediately while the pulses continue on the scheduler.
        this.finish(instance, entity, mode);
    }

}
