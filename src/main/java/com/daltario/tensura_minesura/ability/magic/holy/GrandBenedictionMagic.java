/*
 * Defines a holy spell with two uses on one instance. While toggled, it doubles the entity's Light
 * boost, and each server tick it checks magicules, strips Blindness and emits particles. When held
 * and released, it heals and cleanses allies and then strikes foes within 15 blocks of a point one
 * block above the caster. onToggleOn and onToggleOff apply and remove the same 2.0 multiplier, so
 * they must stay paired, and onTick calls onToggleOff itself when energy runs out. Release stops
 * unless ready accepts the hold, then handles allies, the damaging blast, visuals and finish, in
 * that order.
 */
package com.daltario.tensura_minesura.ability.magic.holy;

import com.daltario.tensura_minesura.registry.magic.HolyMagics;
import com.daltario.tensura_minesura.registry.sound.ModSounds;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.AttributeHelper;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Holy magic: Grand Benediction.
 * Toggle: doubles the Light boost and wards off blindness while draining magicules each tick.
 * Release: heals and cleanses allies in range, then blinds and smites all foes around the caster.
 */
public class GrandBenedictionMagic extends BaseHolyMagic {

    /**
     * Radius in blocks shared by the ally sweep and the blast, both measured from the point one
     * block above the caster's feet.
     */
    private static final double RADIUS = 15.0;
    private static final float DMG = 90f;
    /**
     * Passed as the magicule argument to EnergyHelper.isOutOfEnergy on every toggled tick; how it
     * becomes a per-tick drain is decided inside that helper.
     */
    private static final double AURA_MP_PER_SEC = 150.0;

    public int getDefaultCastTime() {
        return 40;
    }

    public int getMasteryCastTime() {
        return 16;
    }

    @Override
    protected double getRequiredEP() {
        return 2_000_000;
    }

    @Override
    protected int getCooldown() {
        return 45;
    }

    @Override
    protected @Nullable ManasSkill getPrerequisite() {
        return HolyMagics.PILLAR_OF_DAWN.get();
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 5000;
    }


    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        // Ticking depends on the toggle, so the aura's drain and effects stop as soon as the
        // toggle is cleared.
        return instance.isToggled();
    }

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        // This 2.0 must match the factor removed in onToggleOff; changing only one of them would
        // leave a leftover multiplier on the entity.
        AttributeHelper.multiplyElementalBoost(entity, TensuraAttributes.LIGHT_BOOST, 2.0);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.BUFF_ACTIVATE.get(), TensuraSkill.ABILITY_SOUND, 1, 1.4f);
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        AttributeHelper.removeElementalMultiplier(entity, TensuraAttributes.LIGHT_BOOST, 2.0);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.BUFF_DEACTIVATE.get(), TensuraSkill.ABILITY_SOUND, 1, 1f);
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        // Client-side calls return early, so the energy check and the effect removal run once, on
        // the server.
        if (entity.level().isClientSide || !instance.isToggled()) {
            return;
        }
        // When energy runs out, clearing the toggle is paired with an explicit onToggleOff so the
        // Light multiplier and the off sound also happen here, and markDirty flags the changed
        // instance.
        if (EnergyHelper.isOutOfEnergy(entity, 0, AURA_MP_PER_SEC)) {
            instance.setToggled(false);
            onToggleOff(instance, entity);
            instance.markDirty();
            return;
        }
        // Blindness applied while the aura is up is removed again on the next toggled tick.
        entity.removeEffect(MobEffects.BLINDNESS);
        if (entity.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.END_ROD, entity.getX(), entity.getY() + 1, entity.getZ(),
                    3, 0.4, 0.6, 0.4, 0.0);
        }
    }

    @Override
    protected void applyCastingVisual(ManasSkillInstance instance, Player entity, int heldTicks,
                                      int mode, int castTime) {
        super.applyCastingVisual(instance, entity, heldTicks, mode, castTime);
        // A cast time of 1 or less gets only the base visual and no circle.
        if (castTime > 1) {
            holyCircle(instance, entity, mode, 0.9f);
        }
    }

    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks,
                          int keyNumber, int mode) {
        if (!this.ready(instance, entity, heldTicks, mode)) {
            return;
        }
        ServerLevel level = (ServerLevel) entity.level();

        // Shared centre for both the ally heal and the blast, roughly at body height.
        Vec3 c = entity.position().add(0, 1, 0);

        flashCircle(instance, entity, mode, 1.5f,
                new Vec3(0, -entity.getEyeHeight() + 0.05, 0));
        flashCircle(instance, entity, mode, 1f, new Vec3(0, 0.6, 0));

        for (LivingEntity ally : alliesIn(entity, c, RADIUS)) {
            ally.heal(ally.getMaxHealth());
            // Harmful effects are first copied into a list and then removed, because removing
            // entries while streaming the live effect collection could fail mid-iteration.
            ally.getActiveEffects().stream()
                    .filter(mi -> mi.getEffect().value().getCategory() == MobEffectCategory.HARMFUL)
                    .map(MobEffectInstance::getEffect).toList()
                    .forEach(ally::removeEffect);
            // 200 ticks is ten seconds, and Regeneration amplifier 1 is level II; the flags hide
            // the particles but keep the icon shown.
            ally.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_BARRIER), 200, 0, false, false, true));
            ally.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 1, false, false, true));
        }

        holyBlast(instance, entity, c, RADIUS, mode, DMG, false, t -> {
            t.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100, 0));

            // Only the first beneficial effect the stream finds is removed, not all of them;
            // findFirst ends the stream before removeEffect changes the collection.
            t.getActiveEffects().stream().filter(mi -> mi.getEffect().value().getCategory() == MobEffectCategory.BENEFICIAL).findFirst().ifPresent(mi -> t.removeEffect(mi.getEffect()));
        });

        level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, c.x, c.y, c.z, 140,
                9, 1.5, 9, 0.4);
        level.sendParticles(ParticleTypes.END_ROD, c.x, c.y, c.z, 90,
                7.5, 1.5, 7.5, 0.2);
        level.playSound(null, c.x, c.y, c.z, ModSounds.HOLY_IMPACT.get(),
                TensuraSkill.ABILITY_SOUND, 1.8f, 1.2f);

        this.finish(instance, entity, mode);
    }

}
