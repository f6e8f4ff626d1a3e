/*
 * Defines a melee ability that works only from solid ground and acts in two stages. First it
 * damages every other grounded living entity near the user. Then it raises a ring of earth spikes
 * around the user. It can be learned only after both prerequisite skills are mastered, and it
 * charges flat aura and magicule costs. Mastery raises kick damage, spike damage and spike count.
 * After both stages it plays effects, adds a mastery point and sets a cooldown of 3 on the pressed
 * mode.
 */
package com.daltario.tensura_minesura.ability.mysticart.melee;

import com.daltario.tensura_minesura.ability.battlewill.MagiculeMartialArt;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.magic.spiritual.earth.EarthSpikesMagic;
import io.github.manasmods.tensura.entity.magic.spike.MagicSpikeEntity;
import io.github.manasmods.tensura.particle.TensuraParticleHelper;
import io.github.manasmods.tensura.particle.TensuraParticleUtils;
import io.github.manasmods.tensura.registry.battlewill.MeleeArts;
import io.github.manasmods.tensura.registry.magic.SpiritualMagics;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.effect.EffectStorage;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class EarthquakeKickArt extends MagiculeMartialArt {
    /**
     * Flat costs that ignore mode and mastery; onPressed checks them through EnergyHelper before
     * either stage runs.
     */
    private static final double AURA_COST = 1_200;
    private static final double MAGICULE_COST = 2_250;

    // Stage 1 — Earthquake Kick
    private static final float KICK_DAMAGE = 35;
    private static final float KICK_DAMAGE_MASTERED = 58;
    /**
     * inflate adds this on every side, so the box reaches 5 blocks past the user's hitbox in all
     * directions, vertically included.
     */
    private static final double KICK_RADIUS = 5;

    // Stage 2 — Earth Spikes ring
    private static final float SPIKE_DAMAGE = 48;
    private static final float SPIKE_DAMAGE_MASTERED = 80;
    /**
     * Horizontal distance of each spike from the user's centre; every spike spawns at the user's
     * own Y.
     */
    private static final double SPIKE_RADIUS = 2.5;
    private static final int SPIKE_LIFE = 60;

    @Override
    public boolean checkAcquiringRequirement(Player entity, double newEP) {
        return SkillUtils.isSkillMastered(entity, MeleeArts.EARTHSHATTER_KICK.get())
                && SkillUtils.isSkillMastered(entity, SpiritualMagics.EARTH_SPIKES.get());
    }

    @Override
    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return AURA_COST;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return MAGICULE_COST;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Returning here, before the energy check, means an airborne or submerged user gets no
        // effect, no cooldown and no mastery point.
        if (!entity.onGround() || entity.isInLiquid()) return;
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

        boolean mastered = instance.isMastered(entity);
        Level level = entity.level();

        // Stage 1: impact damage to nearby grounded enemies
        float kickDmg = mastered ? KICK_DAMAGE_MASTERED : KICK_DAMAGE;
        AABB area = entity.getBoundingBox().inflate(KICK_RADIUS);
        // Any living entity in the box that stands on the ground is hit, except the user; airborne
        // ones are skipped, and nothing else filters out allies.
        level.getEntitiesOfClass(LivingEntity.class, area,
                e -> e.onGround() && !e.is(entity))
            .forEach(target -> {
                DamageSource src = createSource(instance, entity, DamageTypes.PLAYER_ATTACK, mode);
                target.hurt(src, kickDmg);
            });

        // Stage 2: spike ring
        int spikeCount = mastered ? 12 : 8;
        float spikeDmg = mastered ? SPIKE_DAMAGE_MASTERED : SPIKE_DAMAGE;

        for (int i = 0; i < spikeCount; i++) {
            double angle = 2 * Math.PI * i / spikeCount;
            Vec3 spikePos = new Vec3(
                    entity.getX() + Math.cos(angle) * SPIKE_RADIUS,
                    entity.getY(),
                    entity.getZ() + Math.sin(angle) * SPIKE_RADIUS);

            MagicSpikeEntity spike = EarthSpikesMagic.spawnSpike(
                    spikePos, entity, instance, spikeDmg, this, mode);
            // spawnSpike can return null, and that spike is then skipped without affecting the
            // rest of the ring.
            if (spike != null) {
                spike.setLife(SPIKE_LIFE);
            }
        }

        // FX
        int radiusI = (int) KICK_RADIUS;
        EffectStorage.setCameraShake(entity, KICK_RADIUS, 0.02F, 15);
        TensuraParticleHelper.addServerParticlesAroundSelf(entity, ParticleTypes.EXPLOSION);
        TensuraParticleHelper.spawnServerParticles(level,
                TensuraParticleUtils.getColorlessWave(0.9F, radiusI), entity.getX(),
                entity.getY() + 0.2, entity.getZ());
        entity.swing(InteractionHand.MAIN_HAND, true);

        instance.addMasteryPoint(entity);
        instance.setCoolDown(3, mode);

        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.EARTHSHATTER_KICK.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 1.0F);
    }
}
