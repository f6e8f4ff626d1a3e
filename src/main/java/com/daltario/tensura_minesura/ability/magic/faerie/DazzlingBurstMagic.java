/*
 * Area spell centred on the caster's mid-body. It deals light damage to each non-allied living
 * entity within five blocks, then confuses and blinds each one according to how its EP compares
 * with the caster's. Learning it needs mastered Solar Wave, a learned Confusion and 30000 EP.
 * While the key is held, a mental magic circle is shown. On release, the shared ready gate, the
 * hits, the pink particle rings and sounds, and finish run in that order.
 */
package com.daltario.tensura_minesura.ability.magic.faerie;

import com.mojang.datafixers.util.Pair;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.magic.AspectualMagics;
import io.github.manasmods.tensura.registry.magic.SpiritualMagics;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Nearby disorient + temporary blind + minor light damage, scaled by EP parity. */
public class DazzlingBurstMagic extends BaseFaerieMagic {
    private static final float DMG = 10.0F;
    private static final double RADIUS = 5.0;

    @Override
    public int getDefaultCastTime() {
        return 25;
    }

    @Override
    public int getMasteryCastTime() {
        return 15;
    }

    @Override
    protected double getRequiredEP() {
        return 30000.0;
    }

    @Override
    protected int getCooldown() {
        return 12;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 800.0;
    }

    @Override
    protected boolean meetsRequirement(Player player) {
        return SkillUtils.isSkillMastered(player, SpiritualMagics.SOLAR_WAVE.get())
                && SkillAPI.getSkillsFrom(player).getSkill(AspectualMagics.CONFUSION.get().getRegistryName()).isPresent();
    }

    @Override
    public void applyCastingVisual(ManasSkillInstance instance, Player player, int heldTicks, int mode, int castTime) {
        super.applyCastingVisual(instance, player, heldTicks, mode, castTime);
        // The magic circle is skipped when the cast time is 1 or less.
        if (castTime > 1) {
            MagicCircle.castMagicCircle(1.0F, 25, MagicCircleVariant.MENTAL, player,
                    instance.getOrCreateTag(), 0.75F, Vec3.ZERO, instance, mode,
                    Pair.of(0.0, this.getMagiculeCost(player, instance, mode)));
        }
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        if (!this.ready(instance, entity, heldTicks, mode)) {
            return;
        }
        // The cast is safe here because ready already returned false on the client, so the level
        // is always the server's.
        ServerLevel level = (ServerLevel) entity.level();
        boolean mastered = instance.isMastered(entity);
        // Effect duration in ticks: 440 (22 seconds) when mastered, 360 (18 seconds) otherwise.
        int baseDur = mastered ? 440 : 360;
        // Clamped to at least 1 so the ratio below never divides by zero; a caster with no
        // existence data is treated as having 1 EP.
        double ownerEP = Math.max(1.0, epOf(entity));

        Vec3 center = entity.position().add(0.0, entity.getBbHeight() * 0.5, 0.0);
        // The cube is only a coarse query; the filter then keeps entities inside the RADIUS
        // sphere, where the distance squared is at most 25.
        AABB box = new AABB(center.x - RADIUS, center.y - RADIUS, center.z - RADIUS,
                center.x + RADIUS, center.y + RADIUS, center.z + RADIUS);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, box,
                x -> x != entity && !x.isAlliedTo(entity) && x.distanceToSqr(center) <= RADIUS * RADIUS)) {
            int invulnerable = target.invulnerableTime;
            // Clearing the hit cooldown lets the damage land on a target that was hurt moments
            // ago. The old value is restored afterwards so later hits keep their normal window.
            target.invulnerableTime = 0;
            target.hurt(this.createSource(instance, entity, TensuraDamageTypes.LIGHT_ELEMENTAL, mode), DMG);
            target.invulnerableTime = invulnerable;

            // Damage is dealt before this check, so targets that resist the effects still take the
            // 10 damage. Example: a caster with 40000 EP and a target with 15000 give a ratio of
            // 0.375, which is level 3, so both effects get amplifier 2. A target with 0 EP gets
            // level 3, or 4 if the spell is mastered.
            int effectLevel = this.levelFor(epOf(target) / ownerEP, mastered);
            if (effectLevel <= 0) {
                continue;
            }
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.CONFUSION),
                    baseDur, effectLevel - 1, false, false, true));
            target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS,
                    baseDur, effectLevel - 1, false, false, true));
        }

        level.sendParticles(ParticleTypes.FLASH, center.x, center.y, center.z, 2, 0.0, 0.0, 0.0, 0.0);
        DustParticleOptions pink = new DustParticleOptions(new Vector3f(1.0F, 0.45F, 0.78F), 1.5F);
        double floor = entity.getY() + 0.1;
        // Draws five rings of 28 dust points each, with radii of 1 to 5 blocks. They sit at the
        // caster's feet height but are centred on the mid-body x and z.
        for (int ring = 1; ring <= (int) RADIUS; ring++) {
            for (int step = 0; step < 28; step++) {
                double a = 2.0 * Math.PI * step / 28.0;
                level.sendParticles(pink, center.x + Math.cos(a) * ring, floor, center.z + Math.sin(a) * ring,
                        1, 0.05, 0.05, 0.05, 0.0);
            }
        }
        level.sendParticles(pink, center.x, floor + 0.3, center.z, 40, RADIUS * 0.6, 0.3, RADIUS * 0.6, 0.02);
        level.playSound(null, center.x, center.y, center.z, TensuraSoundEvents.CAST_LIGHT.get(),
                TensuraSkill.ABILITY_SOUND, 1.4F, 1.2F);
        level.playSound(null, center.x, center.y, center.z, SoundEvents.FIREWORK_ROCKET_BLAST,
                TensuraSkill.ABILITY_SOUND, 1.0F, 1.4F);
        // finish runs once after every target and effect, so one mastery point and one cooldown
        // are applied per cast, whatever the number of targets.
        this.finish(instance, entity, mode);
    }

    /** ratio = target ep / owner ep: above 1.5 immune; lower ratio → stronger effect up to 4. */
    private int levelFor(double ratio, boolean mastered) {
        // Unmastered casts cap at level 3. At the boundaries, a ratio of exactly 0.25 gives 3, and
        // exactly 1.5 still gives 1.
        if (mastered && ratio < 0.25) return 4;
        if (ratio < 0.5) return 3;
        if (ratio < 0.75) return 2;
        if (ratio <= 1.5) return 1;
        return 0;
    }
}
