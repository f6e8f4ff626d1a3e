/*
 * Runs a charge-and-release light bullet whose state lives in the skill instance tag under
 * "BulletID" and "PowerScale", with id 0 meaning no bullet. A press spawns a motionless
 * `AuraBulletProjectile` in front of the caster, records its id and resets the scale. Each held
 * call raises the scale and updates the bullet's speed, damage, blindness, explosion radius and
 * size while pinning it in front of the caster. Release clears the tag, then either discards the
 * bullet or launches it together with a `SolarGrenadeProjectile` carrying slowness and the
 * explosion.
 */
package com.daltario.tensura_minesura.ability.mysticart.projectile;

import com.daltario.tensura_minesura.ability.battlewill.MagiculeMartialArt;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.entity.projectile.magic.AuraBulletProjectile;
import io.github.manasmods.tensura.entity.projectile.magic.SolarGrenadeProjectile;
import io.github.manasmods.tensura.registry.battlewill.ProjectileArts;
import io.github.manasmods.tensura.registry.magic.SpiritualMagics;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class SolarBulletArt extends MagiculeMartialArt {

    private static final double AURA_COST     = 1000.0;
    private static final double MAGICULE_COST = 2000.0;
    /**
     * Damage per whole power level, so level 3 deals 75.
     */
    private static final float  BASE_DAMAGE   = 25.0f;

    @Override
    public boolean checkAcquiringRequirement(Player entity, double newEP) {
        return SkillUtils.isSkillMastered(entity, ProjectileArts.MAXIMUM_MAGIC_BULLET.get()) &&
                SkillUtils.isSkillMastered(entity, SpiritualMagics.SOLAR_WAVE.get());
    }

    @Override
    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return AURA_COST;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return MAGICULE_COST;
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        Level level = entity.level();
        // Entities are created only on the server side.
        if (level.isClientSide) return;

        CompoundTag tag = instance.getOrCreateTag();
        int oldId = tag.getInt("BulletID");
        // Discards any bullet left from an earlier press, so one instance keeps at most one
        // charging bullet.
        if (oldId != 0) {
            Entity old = level.getEntity(oldId);
            if (old != null) {
                old.discard();
            }
        }

        AuraBulletProjectile bullet = new AuraBulletProjectile(level, entity);
        // No physics while charging; `onRelease` turns physics back on before launching.
        bullet.noPhysics = true;
        bullet.setSpeed(1.0f);
        bullet.setSize(0.4f);
        bullet.setElement(Element.LIGHT);
        bullet.setSkill(entity, instance, this, mode);
        bullet.setNoGravity(true);

        Vec3 look = entity.getLookAngle();
        // Half the caster's width plus the bullet's width places the bullet just outside the
        // caster's box along the look direction.
        double offset = (double) entity.getBbWidth() / 2.0 + bullet.getBbWidth();
        bullet.setPos(entity.getX() + look.x * offset, entity.getEyeY() + look.y * offset, entity.getZ() + look.z * offset);
        level.addFreshEntity(bullet);

        tag.putInt("BulletID", bullet.getId());
        // Each new bullet starts charging from zero.
        tag.putInt("PowerScale", 0);
        instance.markDirty();
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        CompoundTag tag = instance.getOrCreateTag();
        int bulletId = tag.getInt("BulletID");
        if (bulletId == 0) return false;

        Level level = entity.level();
        Entity raw = level.getEntity(bulletId);
        // The stored id no longer resolves to a bullet, so it is cleared and charging stops.
        if (!(raw instanceof AuraBulletProjectile bullet)) {
            tag.putInt("BulletID", 0);
            instance.markDirty();
            return false;
        }

        boolean mastered = instance.isMastered(entity);
        // Unmastered: up to 15 levels, one tenth every 3 ticks, so level 1 is reached at heldTicks
        // 30 and the cap at 450. Mastered: up to 30 levels, one tenth every 2 ticks, reaching
        // level 1 at 20 and the cap at 600.
        int maxMultiplier = mastered ? 30 : 15;
        int ticksPerStep  = mastered ? 2 : 3;

        // Power scale is stored in tenths of a level
        int powerScale = tag.getInt("PowerScale");
        // `heldTicks > 0` keeps tick 0 from counting as a step, and the cap is checked in tenths.
        if (heldTicks > 0 && heldTicks % ticksPerStep == 0 && powerScale < maxMultiplier * 10) {
            powerScale++;
            tag.putInt("PowerScale", powerScale);
            instance.markDirty();
        }

        double scaleD = powerScale / 10.0;
        // Whole levels are truncated, so a scale of 27 gives 2.7 and level 2.
        int lvl = (int) scaleD;

        if (lvl >= 1) {
            // Speed grows by 0.4 per level and reaches its 2.0 cap at level 5.
            bullet.setSpeed(Math.min(0.4f * lvl, 2.0f));
            bullet.setDamage(BASE_DAMAGE * lvl);
            bullet.setMobEffect(new MobEffectInstance(MobEffects.BLINDNESS, 200, 1));
        }

        if (lvl > 4) {
            // The radius is the level minus 3, capped at 8: level 5 gives 2, and level 11 or above
            // gives 8.
            bullet.setExplosionRadius(Math.min(lvl - 3, 8));
        }

        // Size follows the fractional scale, so 2.7 gives 0.67.
        bullet.setSize(0.4f + 0.1f * (float) scaleD);

        if (!level.isClientSide) {
            // Keep the bullet alive and in front of the caster while charging
            bullet.setLife(bullet.getAge() + 100);
            Vec3 look = entity.getLookAngle();
            double offset = (double) entity.getBbWidth() / 2.0 + bullet.getBbWidth();
            bullet.setPos(entity.getX() + look.x * offset, entity.getEyeY() + look.y * offset, entity.getZ() + look.z * offset);

            if (level instanceof ServerLevel sl && lvl >= 1) {
                sl.sendParticles(ParticleTypes.END_ROD, entity.getX(), entity.getEyeY(), entity.getZ(), 2, 0.2, 0.2, 0.2, 0.02);
            }
        }

        if (entity instanceof Player p) {
            // Shows the fractional scale in the action bar.
            p.displayClientMessage(Component.translatable("tensura.skill.power_scale", scaleD).withStyle(ChatFormatting.YELLOW), true);
        }

        return true;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        CompoundTag tag = instance.getOrCreateTag();
        int bulletId = tag.getInt("BulletID");
        int powerScale = tag.getInt("PowerScale");

        // The tag is cleared before any early return, so the next press starts fresh even if the
        // bullet is already gone.
        tag.putInt("BulletID", 0);
        tag.putInt("PowerScale", 0);
        instance.markDirty();

        if (bulletId == 0) return;

        Level level = entity.level();
        if (level.isClientSide) return;

        Entity raw = level.getEntity(bulletId);
        if (!(raw instanceof AuraBulletProjectile bullet)) return;

        // Integer division gives the same whole level as the truncation in `onHeld`.
        int lvl = powerScale / 10;

        // Released before level 1: the bullet is removed with a cast sound, with no energy check,
        // cooldown or mastery point.
        if (lvl < 1) {
            bullet.discard();
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.EVOKER_CAST_SPELL, TensuraSkill.ABILITY_SOUND, 3.0F, 1.0F);
            return;
        }

        // Energy is checked only here, at launch, using the fixed costs rather than the mode-based
        // getters.
        if (EnergyHelper.isOutOfEnergy(entity, AURA_COST, MAGICULE_COST)) {
            bullet.discard();
            return;
        }

        // Matches the bullet's radius formula, clamped at 0, so level 4 or below gives no
        // explosion and level 6 gives 3.
        float explRadius = Math.min(Math.max(lvl - 3, 0), 8);
        entity.swing(InteractionHand.MAIN_HAND, true);

        bullet.noPhysics = false;
        bullet.shootFromRot(entity.getLookAngle());

        // Companion projectile that carries the slowness and the explosion
        SolarGrenadeProjectile slow = new SolarGrenadeProjectile(level, entity);
        // Deals no damage and is nearly invisible; it matches the bullet's speed, position and aim
        // so both travel together.
        slow.setDamage(0.0f);
        slow.setSpeed(Math.min(0.4f * lvl, 2.0f));
        slow.setSize(0.1f);
        slow.setNoGravity(true);
        slow.setElement(Element.LIGHT);
        if (explRadius > 0) {
            slow.setExplosionRadius(explRadius);
        }
        slow.setMobEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 120, 1));
        slow.setSkill(entity, instance, this, mode);
        slow.setPos(bullet.getX(), bullet.getY(), bullet.getZ());
        slow.shootFromRot(entity.getLookAngle());
        level.addFreshEntity(slow);

        // Only level 2 or above earns a mastery point, but every launch sets the cooldown.
        if (lvl >= 2) instance.addMasteryPoint(entity);
        instance.setCoolDown(3, mode);

        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.BLAZE_SHOOT, TensuraSkill.ABILITY_SOUND, 1.0F, 1.0F);
    }
}
