/*
 * Defines a delayed volley of 24 light lances over a radius-6 area around the spot the caster
 * looks at. On release, it draws a halo 7 blocks above that spot, a particle ring and a cast
 * sound, then schedules the lances across 60 ticks. Each lance picks a random impact point and
 * launches a damage-free light arrow straight down from halo height. Six ticks later, a flash and
 * a radius-2 holy blast apply the real damage there. finish runs once all launches are queued,
 * before any lance lands.
 */
package com.daltario.tensura_minesura.ability.magic.holy;

import com.daltario.tensura_minesura.event.HolyMagicHandler;
import com.daltario.tensura_minesura.registry.magic.HolyMagics;
import com.daltario.tensura_minesura.registry.sound.ModSounds;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.entity.projectile.LightArrowProjectile;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Holy magic: Seraph Volley.
 * A rain of light lances falling from a halo across an area around the targeted spot.
 */
public class SeraphVolleyMagic extends BaseHolyMagic {

    private static final double RADIUS = 6.0;
    private static final int LANCES = 24;
    private static final int SPREAD = 60; // ticks over which the volley lands
    private static final float DMG = 26f;

    public int getDefaultCastTime() {
        return 25;
    }

    public int getMasteryCastTime() {
        return 10;
    }

    @Override
    protected double getRequiredEP() {
        return 1_000_000;
    }

    @Override
    protected int getCooldown() {
        return 20;
    }

    @Override
    protected @Nullable ManasSkill getPrerequisite() {
        return HolyMagics.CONSECRATION.get();
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 3000;
    }

    @Override
    protected void applyCastingVisual(ManasSkillInstance instance, Player entity, int heldTicks,
                                      int mode, int castTime) {
        super.applyCastingVisual(instance, entity, heldTicks, mode, castTime);
        if (castTime > 1) {
            holyCircle(instance, entity, mode, 0.7f);
        }
    }

    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks,
                          int keyNumber, int mode) {
        if (!this.ready(instance, entity, heldTicks, mode)) {
            return;
        }
        ServerLevel level = (ServerLevel) entity.level();

        Vec3 center = ObjectSelectionHelper.getPlayerPOVHitResult(level, entity, ClipContext.Fluid.NONE, 30)
                .getLocation();

        Vec3 halo = center.add(0, 7, 0);
        // The halo is RADIUS * 1.2 = 7.2 wide and lasts 80 ticks, covering the last lance, which
        // launches at tick 57 and resolves at tick 63.
        worldCircle(instance, entity, mode, (float) (RADIUS * 1.2), halo, 80, true);
        // A ring of 28 particles with radius 2.4 at halo height, spaced 2π/28 apart.
        for (int k = 0; k < 28; k++) {
            double a = 2 * Math.PI * k / 28;
            level.sendParticles(ParticleTypes.END_ROD, center.x + Math.cos(a) * 2.4,
                    center.y + 7, center.z + Math.sin(a) * 2.4, 1, 0, 0, 0, 0);
        }
        level.playSound(null, center.x, center.y, center.z, ModSounds.HOLY_CAST.get(),
                TensuraSkill.ABILITY_SOUND, 1.7f, 1.3f);

        for (int i = 0; i < LANCES; i++) {
            // Multiplying before dividing spreads the launches: i = 1 gives 2, i = 2 gives 5, and
            // i = 23 gives 1380 / 24 = 57, so the gaps alternate between 2 and 3 ticks; dividing
            // first would give a fixed step of 2 and end at 46.
            int delay = i * SPREAD / LANCES;
            HolyMagicHandler.schedule(level, delay, () -> {
                // Two uniform draws minus 1 lie in [-1, 1) and peak at 0, so impacts cluster near
                // the centre while each axis stays within RADIUS; for example, 0.9 + 0.6 - 1 = 0.5
                // gives a 3-block offset.
                double rx = (level.random.nextDouble() + level.random.nextDouble() - 1) * RADIUS;
                double rz = (level.random.nextDouble() + level.random.nextDouble() - 1) * RADIUS;
                // The impact keeps the aimed spot's y, so blasts resolve at that height rather
                // than at the local ground.
                Vec3 impact = center.add(rx, 0, rz);
                Vec3 from = new Vec3(impact.x, center.y + 7, impact.z);

                LightArrowProjectile arrow = new LightArrowProjectile(level, entity);
                arrow.setPos(from.x, from.y, from.z);
                arrow.setSpeed(2.5f);
                arrow.setLife(30);
                // The arrow carries no damage; the scheduled blast below supplies it.
                arrow.setDamage(0f);
                arrow.setNoGravity(true);
                arrow.setPiercingBlock(true);
                arrow.setSkill(entity, instance, this, mode);
                // from and impact share x and z, so the normalized direction is straight down, (0,
                // -1, 0).
                arrow.shootFromRot(impact.subtract(from).normalize());
                level.addFreshEntity(arrow);

                // Lances are visible light arrows; effects resolve when each lands (~6 ticks).
                level.playSound(null, impact.x, impact.y, impact.z,
                        SoundEvents.AMETHYST_BLOCK_HIT, TensuraSkill.ABILITY_SOUND, 0.8f, 1.5f);
                // This nested delay counts from the lance's own launch, so lance i resolves at
                // tick i * 60 / 24 + 6.
                HolyMagicHandler.schedule(level, 6, () -> {
                    level.sendParticles(ParticleTypes.FLASH, impact.x, impact.y + 0.2, impact.z,
                            1, 0, 0, 0, 0);
                    // A null callback means these blasts add no effect on top of their damage,
                    // unlike the blinding blasts of the other spells.
                    holyBlast(instance, entity, impact, 2.0, mode, DMG, false, null);
                });
            });
        }
        // Reached as soon as the 24 launches are queued, so finish does not wait for any lance.
        this.finish(instance, entity, mode);
    }

}
