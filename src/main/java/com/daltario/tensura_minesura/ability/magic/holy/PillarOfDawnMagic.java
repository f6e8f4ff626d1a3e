/*
 * Defines a delayed area strike at the spot the caster looks at, up to 30 blocks away. On release,
 * it marks the spot at once with a flash circle, a 24-particle ring of radius 4.5 and a cast
 * sound. It then schedules the impact 16 ticks later through HolyMagicHandler: a lightning bolt
 * dealing 45 within the same radius, a 24-block light column, camera shake, and a 220-damage holy
 * blast whose targets are blinded for 100 ticks. finish is called right after scheduling, before
 * the impact lands.
 */
package com.daltario.tensura_minesura.ability.magic.holy;

import com.daltario.tensura_minesura.event.HolyMagicHandler;
import com.daltario.tensura_minesura.registry.magic.HolyMagics;
import com.daltario.tensura_minesura.registry.sound.ModSounds;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.entity.magic.lightning.LightningBolt;
import io.github.manasmods.tensura.storage.effect.EffectStorage;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Holy magic: Pillar of Dawn.
 * Marks the targeted spot, then after a short delay calls down a lightning bolt and a column
 * of light that smites and blinds foes around it.
 */
public class PillarOfDawnMagic extends BaseHolyMagic {

    private static final double RADIUS = 4.5;
    private static final float DMG = 220f;
    private static final float BOLT_DMG = 45f;
    /**
     * Ticks between marking the spot and the strike, 0.8 seconds at 20 ticks per second.
     */
    private static final int DELAY = 16;

    public int getDefaultCastTime() {
        return 35;
    }

    public int getMasteryCastTime() {
        return 14;
    }

    @Override
    protected double getRequiredEP() {
        return 1_500_000;
    }

    @Override
    protected int getCooldown() {
        return 30;
    }

    @Override
    protected @Nullable ManasSkill getPrerequisite() {
        return HolyMagics.SERAPH_VOLLEY.get();
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 4000;
    }

    @Override
    protected void applyCastingVisual(ManasSkillInstance instance, Player entity, int heldTicks,
                                      int mode, int castTime) {
        super.applyCastingVisual(instance, entity, heldTicks, mode, castTime);
        if (castTime > 1) {
            holyCircle(instance, entity, mode, 0.8f);
        }
    }

    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks,
                          int keyNumber, int mode) {
        if (!this.ready(instance, entity, heldTicks, mode)) {
            return;
        }
        ServerLevel level = (ServerLevel) entity.level();

        // The aim point is taken once, so the strike lands where the caster looked at release even
        // if they turn or move during the delay.
        Vec3 c = ObjectSelectionHelper.getPlayerPOVHitResult(level, entity, ClipContext.Fluid.NONE, 30)
                .getLocation();

        // Subtracting the caster's position turns the world point c into an offset for
        // flashCircle, and the -eyeHeight + 0.05 term matches the ground offset Grand Benediction
        // uses for its larger circle.
        flashCircle(instance, entity, mode, 1.3f,
                c.subtract(entity.position()).add(0, -entity.getEyeHeight() + 0.05, 0));

        // There are 24 points at 15-degree steps; for example, k = 6 gives a = π/2, placing a
        // particle RADIUS blocks along +z from c.
        for (int k = 0; k < 24; k++) {
            double a = 2 * Math.PI * k / 24;
            level.sendParticles(ParticleTypes.END_ROD, c.x + Math.cos(a) * RADIUS, c.y + 0.1,
                    c.z + Math.sin(a) * RADIUS, 1, 0, 0.05, 0, 0);
        }
        level.playSound(null, c.x, c.y, c.z, ModSounds.HOLY_CAST.get(),
                TensuraSkill.ABILITY_SOUND, 1.6f, 0.7f);

        // The lambda captures level, entity, instance and c, and runs after the delay without
        // checking the caster's state again.
        HolyMagicHandler.schedule(level, DELAY, () -> {
            LightningBolt bolt = new LightningBolt(level, entity);
            // Only player casters are recorded as the bolt's cause; other casters leave it unset.
            if (entity instanceof ServerPlayer sp) {
                bolt.setCause(sp);
            }
            bolt.setSkill(entity, instance, this, mode);
            bolt.setTensuraDamage(BOLT_DMG);
            bolt.setRadius((float) RADIUS);
            bolt.setShouldPlaceFire(false);
            bolt.setPos(c);
            level.addFreshEntity(bolt);

            // y steps by 0.5 from 0 to 24 inclusive, giving 49 bursts of 3 particles, 147 in
            // total.
            for (double y = 0; y <= 24; y += 0.5) {
                level.sendParticles(ParticleTypes.END_ROD, c.x, c.y + y, c.z,
                        3, 0.5, 0.2, 0.5, 0.01);
            }
            level.sendParticles(ParticleTypes.FLASH, c.x, c.y + 1, c.z, 3, 0.3, 0.3, 0.3, 0);
            level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, c.x, c.y + 1, c.z,
                    100, RADIUS, 2.0, RADIUS, 0.4);
            level.playSound(null, c.x, c.y, c.z, ModSounds.HOLY_IMPACT.get(),
                    TensuraSkill.ABILITY_SOUND, 2f, 1f);
            // The predicate p -> true accepts every candidate the helper picks around c.
            EffectStorage.setCameraShake(level, c, 32, 0.05f, 14, p -> true);

            // The blast runs in the same scheduled tick in which the bolt is added.
            holyBlast(instance, entity, c, RADIUS, mode, DMG, true, t -> t.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100, 0)));
        });

        // finish runs now, while the strike is still 16 ticks away.
        this.finish(instance, entity, mode);
    }

}
