/*
 * Implements the Bountiful Tide unique on the server. onTick adds or removes infinite hidden
 * effects each tick depending on slot, rain, open sky and water, and onPressed spawns a water
 * blade projectile. The base flag set by markPassivesApplied lets clearPassivesOnUnslot run
 * clearOwnerPassives once after the skill leaves its slot. removeInfiniteEffect limits removal to
 * infinite instances, so finite potions of the same effects stay.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.entity.projectile.magic.WaterBladeProjectile;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/**
 * Bountiful Tide — Unique.
 * <p>
 * While slotted: Luck II when standing in rain under open sky; in water,
 * Conduit Power, Dolphin's Grace, healing and magicule gain every tick.
 * Active: a water blade fired along the look direction.
 */
public class BountifulTideSkill extends BaseUniqueSkill {

    /**
     * SLASH_MP is passed as the third argument of isOutOfEnergy, with zero as the second, and
     * SLASH_CD goes on cooldown slot 0.
     */
    private static final double SLASH_MP = 300;
    private static final int SLASH_CD = 2;

    @Override
    public int getModes(ManasSkillInstance i) {
        // With one mode, the base nextMode always returns 0.
        return 1;
    }

    @Override
    public String getModeId(ManasSkillInstance i, int mode) {
        return "water_slash";
    }

    public boolean canTick(ManasSkillInstance i, LivingEntity e) {
        return true;
    }

    public double getAuraCost(net.minecraft.world.entity.LivingEntity entity, ManasSkillInstance i, int mode) {
        return 0;
    }

    public double getMagiculeCost(net.minecraft.world.entity.LivingEntity entity, ManasSkillInstance i, int mode) {
        return 0;
    }

    public void onTick(ManasSkillInstance i, LivingEntity e) {
        if (e.level().isClientSide) return;
        if (!this.isInSlot(e)) {
            // Clears the passives once, and the flag it resets makes later unslotted ticks return
            // immediately.
            this.clearPassivesOnUnslot(i, e);
            return;
        }
        // Writes and marks dirty only the first time, so slotted ticks do not resync every tick.
        this.markPassivesApplied(i);

        // Luck only while it is raining and the sky is open above the owner.
        if (e.level().isRaining() && e.level().canSeeSky(e.blockPosition())) {
            // Duration -1 makes the effect infinite, which is what removeInfiniteEffect looks for.
            // Its particles are hidden but its icon is shown.
            e.addEffect(new MobEffectInstance(MobEffects.LUCK, -1, 1, false, false, true));
        } else {
            removeInfiniteEffect(e, MobEffects.LUCK);
        }

        // Luck is decided before this check, so the rain and water bonuses apply independently.
        // Out of water, the method returns before healing.
        if (!e.isInWater()) {
            removeInfiniteEffect(e, MobEffects.CONDUIT_POWER);
            removeInfiniteEffect(e, MobEffects.DOLPHINS_GRACE);
            return;
        }

        // In water: Conduit Power and Dolphin's Grace.
        e.addEffect(new MobEffectInstance(MobEffects.CONDUIT_POWER, -1, 0, false, false, true));
        e.addEffect(new MobEffectInstance(MobEffects.DOLPHINS_GRACE, -1, 0, false, false, true));
        // Heal and gain magicules while in water.
        if (e.getHealth() < e.getMaxHealth()) e.heal(4f);
        EnergyHelper.gainMagicule(e, 200, EnergyHelper.GainType.NORMAL);
    }

    @Override
    protected void clearOwnerPassives(ManasSkillInstance i, LivingEntity e) {
        removeInfiniteEffect(e, MobEffects.LUCK);
        removeInfiniteEffect(e, MobEffects.CONDUIT_POWER);
        removeInfiniteEffect(e, MobEffects.DOLPHINS_GRACE);
    }

    public void onPressed(ManasSkillInstance i, LivingEntity e, int slot, int mode) {
        if (e.level().isClientSide) return;
        if (i.onCoolDown(0)) return;
        // The cooldown is checked before energy, so a skill that is cooling down never reaches the
        // energy check.
        if (!(e.level() instanceof ServerLevel sl)) return;
        if (EnergyHelper.isOutOfEnergy(e, 0, SLASH_MP)) return;

        // Fire a water blade along the look direction.
        WaterBladeProjectile blade = new WaterBladeProjectile(sl, e);
        // Ties the blade to this skill and mode 0, then sets it to fly at speed 2 without gravity
        // for 40 damage.
        blade.setSkill(e, i, this, 0);
        blade.setSpeed(2f);
        blade.setDamage(40f);
        blade.setNoGravity(true);
        // The start point is a quarter block below the eyes, moved one block along the unit look
        // vector.
        blade.setPos(e.getEyePosition().add(0, -0.25, 0).add(e.getLookAngle().normalize()));
        blade.shootFromRot(e.getLookAngle());
        sl.addFreshEntity(blade);
        sl.playSound(null, e.getX(), e.getY(), e.getZ(), TensuraSoundEvents.CAST_ICE.get(),
                TensuraSkill.ABILITY_SOUND, 1f, 1.1f);
        sl.sendParticles(ParticleTypes.SPLASH, e.getX(), e.getEyeY(), e.getZ(), 12, 0.3, 0.3, 0.3, 0.1);
        // Mastery and the cooldown of 2 apply only after the blade has been added to the world.
        i.addMasteryPoint(e);
        i.setCoolDown(SLASH_CD, 0);
    }
}
