/*
 * Darkness Lord magic cast by holding the key. A press clears the BeamID tag, and each server tick
 * of holding draws a magic circle. Once the hold reaches the cast time, a lasting darkness beam is
 * spawned with particles and eclipseFired is set in the skill tag. onRelease reads eclipseFired so
 * that the cooldown is applied only when the beam actually fired. Separately, while the skill is
 * in a slot, black lightning and darkness elemental hits put Anti-Skill on the target and add a
 * light elemental echo through lightEcho, with the echoing field keeping that echo from triggering
 * itself.
 */
package com.daltario.tensura_minesura.ability.magic.lord;

import com.mojang.datafixers.util.Pair;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.entity.magic.beam.BeamProjectile;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;
import io.github.manasmods.tensura.registry.magic.AspectualMagics;
import io.github.manasmods.tensura.registry.magic.SpiritualMagics;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Lord Magic: Eclipse Cannon.
 * Summons a magic circle and then fires a large lingering darkness beam.
 * While equipped, black lightning / darkness elemental damage applies Anti-Skill to the target
 * and echoes part of the damage as light elemental damage.
 */
public class EclipseCannonMagic extends BaseLordMagic {

    /**
     * Set only for the duration of lightEcho's hit, and onDamageEntity ignores darkness hits in
     * that window.
     */
    private boolean echoing = false;

    public EclipseCannonMagic() {
        super(Element.DARKNESS);
    }

    @Override
    public boolean checkAcquiringRequirement(Player player, double newEP) {
        // All three prerequisite magics must be mastered; unlike Children of Wind, there is no
        // race check.
        return SkillUtils.isSkillMastered(player, (ManasSkill) SpiritualMagics.DARKNESS_CANNON.get())
            && SkillUtils.isSkillMastered(player, (ManasSkill) SpiritualMagics.SOLAR_BEAM.get())
            && SkillUtils.isSkillMastered(player, (ManasSkill) AspectualMagics.ANTI_MAGIC_AREA.get());
    }

    @Override
    public int getDefaultCastTime()  { return LordMagicsConfig.ECLIPSE_CANNON_CAST_TIME.get(); }

    @Override
    public int getMasteryCastTime() { return LordMagicsConfig.ECLIPSE_CANNON_CAST_TIME_MASTERED.get(); }

    @Override
    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) { return 0; }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return LordMagicsConfig.ECLIPSE_CANNON_MAGICULE_COST.get();
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Resets BeamID to 0 at the start of each press. The same instance tag is later handed to
        // castMagicCircle and, through the instance, to spawnLastingBeam.
        instance.getOrCreateTag().putInt("BeamID", 0);
        instance.markDirty();
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // The cooldown check runs on both sides before the client returns, so a hold that is on
        // cooldown does nothing on either side.
        if (instance.onCoolDown(mode)) return false;
        if (entity.level().isClientSide) return true;

        // startMp is the second element of the start-cost Pair given to both the circle and the
        // beam, while the first element is 0 in every cost Pair, matching getAuraCost.
        double startMp   = LordMagicsConfig.ECLIPSE_CANNON_MAGICULE_COST.get();
        int    castTime  = instance.isMastered(entity)
                ? LordMagicsConfig.ECLIPSE_CANNON_CAST_TIME_MASTERED.get()
                : LordMagicsConfig.ECLIPSE_CANNON_CAST_TIME.get();

        // The circle offset is three quarters of body height minus eye height. For a 1.8-tall
        // entity with eye height 1.62, it is 1.35 - 1.62 = -0.27.
        Vec3 circle = new Vec3(0, entity.getBbHeight() * 3F / 4F - entity.getEyeHeight(), 0);
        MagicCircle.castMagicCircle(1.5F, 25, MagicCircleVariant.SPACE, entity,
            instance.getOrCreateTag(), 0.5F, circle, instance, mode,
            Pair.of(0.0, startMp));

        // This branch runs on every held tick from castTime onward, not just once, so
        // spawnLastingBeam, the sound and the particles repeat each tick. The second Pair carries
        // the upkeep magicule cost.
        if (heldTicks >= castTime) {
            BeamProjectile.spawnLastingBeam(
                MiscEntityTypes.DARKNESS_CANNON.get(),
                LordMagicsConfig.ECLIPSE_CANNON_MAGIC_DAMAGE.get().floatValue(),
                1.2F,
                LordMagicsConfig.ECLIPSE_CANNON_RANGE.get().floatValue(),
                entity, instance, mode,
                Pair.of(0.0, startMp),
                Pair.of(0.0, LordMagicsConfig.ECLIPSE_CANNON_MAGICULE_COST_UPKEEP.get()),
                heldTicks
            );
            entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.CAST_DARK.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 0.7F);
            // Beam visual: directional particle trail along the cast direction.
            if (entity.level() instanceof ServerLevel sl) {
                Vec3 eye = entity.getEyePosition();
                Vec3 dir = entity.getLookAngle().normalize();
                // Steps of 1.5 starting at 1.0 give eight points, at 1, 2.5, 4, 5.5, 7, 8.5, 10
                // and 11.5 blocks along the look direction, and each point gets two witch
                // particles and one dragon breath particle.
                for (double d = 1.0; d <= 12.0; d += 1.5) {
                    Vec3 p = eye.add(dir.scale(d));
                    sl.sendParticles(ParticleTypes.WITCH, p.x, p.y, p.z, 2, 0.15, 0.15, 0.15, 0.02);
                    sl.sendParticles(ParticleTypes.DRAGON_BREATH, p.x, p.y, p.z, 1, 0.10, 0.10, 0.10, 0.01);
                }
                sl.sendParticles(ParticleTypes.PORTAL, eye.x, eye.y, eye.z, 6, 0.3, 0.3, 0.3, 0.4);
            }
            // Records that the beam fired so that onRelease knows to apply the cooldown.
            instance.getOrCreateTag().putBoolean("eclipseFired", true);
            // One mastery point is added per 20 held ticks, but only once firing has begun. With a
            // cast time of 30, points come at ticks 40, 60, 80 and so on.
            if (heldTicks % 20 == 0) instance.addMasteryPoint(entity);
        }
        instance.markDirty();
        return true;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        if (entity.level().isClientSide) return;
        // Releasing before castTime leaves eclipseFired false and sets no cooldown. After firing,
        // the flag is cleared so that the next hold starts fresh.
        if (instance.getOrCreateTag().getBoolean("eclipseFired")) {
            instance.getOrCreateTag().putBoolean("eclipseFired", false);
            instance.setCoolDown(LordMagicsConfig.ECLIPSE_CANNON_COOLDOWN.get(), mode);
            instance.markDirty();
        }
    }

    @Override
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target,
                                  DamageSource source, Changeable<Float> amount) {
        // The damage hooks act only when isInSlot(owner) is true, whether or not the beam is
        // firing.
        if (!isInSlot(owner)) return true;
        if ((source.is(TensuraDamageTypes.BLACK_LIGHTNING) || source.is(TensuraDamageTypes.DARKNESS_ELEMENTAL))
                && !echoing) {
            // Both effects apply to any black lightning or darkness elemental hit that reaches
            // this hook, not only to the beam's hits. With a split multiplier of 0.4, a 20-point
            // hit adds an 8-point light hit.
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.ANTI_SKILL),
                LordMagicsConfig.ECLIPSE_CANNON_ANTI_SKILL_DURATION.get(), 0));
            lightEcho(instance, owner, target,
                amount.get() * LordMagicsConfig.ECLIPSE_CANNON_LIGHT_SPLIT_MULTIPLIER.get().floatValue());
        }
        return true;
    }

    private void lightEcho(ManasSkillInstance instance, LivingEntity owner, LivingEntity target, float dmg) {
        // A split amount of zero or less skips the echo entirely.
        if (dmg <= 0) return;
        this.echoing = true;
        // invulnerableTime is cleared so that the immunity from the darkness hit does not swallow
        // the light echo, and it is restored afterwards.
        int inv = target.invulnerableTime;
        target.invulnerableTime = 0;
        target.hurt(createSource(instance, owner, TensuraDamageTypes.LIGHT_ELEMENTAL, 0), dmg);
        target.invulnerableTime = inv;
        this.echoing = false;
    }
}
