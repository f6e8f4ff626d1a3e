/*
 * Defines a three-mode wind skill: the modes are a fanned bolt volley, held flight, and a targeted
 * wind column. It also grants passive buffs and damage rules while the skill sits in a slot.
 * Server-side ticking adds or clears the passives depending on whether the skill is slotted. When
 * the skill is toggled on, the same tick adds Speed and a once-per-second damaging aura, paid for
 * in energy. Flight spans three callbacks: a press disables gravity, each held tick pays for and
 * steers the flight, and release restores gravity. Each cast mode checks and sets its own cooldown
 * slot, and that slot number matches its mode number.
 */
package com.daltario.tensura_minesura.ability.skill.ultimate;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.battlewill.utility.AirFlightArt;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class UltimateWindcallerSkill extends BaseUltimateSkill {

    public static final double EVOLVE_MP = 5_000.0;

    /**
     * Cooldowns are set only after a cast succeeds; STORM_CD goes into slot 0 and TEMPEST_CD into
     * slot 2, the same slots onPressed checks.
     */
    private static final int STORM_CD = 8;
    private static final int TEMPEST_CD = 26;
    // Sylph's Grace cost, checked on every held tick.
    private static final double FLIGHT_MP = 30.0;
    private static final double DIVE_MP = 60.0;

    @Override
    public int getModes(ManasSkillInstance inst) {
        // The mode count must match the cases in getModeId and the mode numbers handled in
        // onPressed and onHeld.
        return 3;
    }

    @Override
    public String getModeId(ManasSkillInstance inst, int mode) {
        return switch (mode) {
            case 0 -> "spirit_storm";
            case 1 -> "sylphs_grace";
            case 2 -> "tempest";
            default -> "default";
        };
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance inst, LivingEntity shooter) {
        return true;
    }

    @Override
    public boolean canTick(ManasSkillInstance inst, LivingEntity shooter) {
        return true;
    }

    // Costs are paid directly through EnergyHelper, so the base aura and magicule costs are zero.
    @Override
    public double getAuraCost(LivingEntity shooter, ManasSkillInstance inst, int mode) {
        return 0.0;
    }

    @Override
    public double getMagiculeCost(LivingEntity shooter, ManasSkillInstance inst, int mode) {
        return 0.0;
    }

    // No slow & no Burden while in slot.
    @Override
    public boolean onEffectAdded(ManasSkillInstance inst, LivingEntity target, Entity source, Changeable<MobEffectInstance> changeable) {
        // This returns false only for Slowness or Burden on a slotted holder. An enemy that also
        // has this skill slotted therefore rejects the Burden that Tempest applies.
        if (!isInSlot(target) || changeable.isEmpty()) return true;
        MobEffectInstance e = changeable.get();
        return !e.is(MobEffects.MOVEMENT_SLOWDOWN) && !e.is(TensuraMobEffects.getReference(TensuraMobEffects.BURDEN));
    }

    // No fall damage while in slot.
    @Override
    public boolean onTakenDamage(ManasSkillInstance inst, LivingEntity defender, DamageSource source, Changeable<Float> amount) {
        if (isInSlot(defender) && source.is(DamageTypes.FALL)) amount.set(0.0f);
        return true;
    }

    // Non-physical, non-Battle-Will hits deal x2 if wind, x1.5 otherwise. Every hit bypasses resistance.
    @Override
    public boolean onDamageEntity(ManasSkillInstance inst, LivingEntity attacker, LivingEntity target, DamageSource source, Changeable<Float> amount) {
        if (!isInSlot(attacker)) return true;
        if (!TensuraDamageHelper.isPhysicalOrBattlewill(source, attacker)) {
            boolean wind = source.is(TensuraDamageTypes.WIND_ELEMENTAL) || source.is(TensuraDamageTypes.WIND_BREATH);
            // For example, 100 wind damage becomes 200, and 100 non-wind magical damage becomes
            // 150. Physical and Battle-Will hits keep their amount.
            amount.set(amount.get() * (wind ? 2.0f : 1.5f));
        }
        // Resistance bypass level 2 on every hit while in slot.
        ((TensuraDamageSource) source).tensura$setResistanceBypassLevel(2.0f);
        return true;
    }

    @Override
    public void onTick(ManasSkillInstance inst, LivingEntity self) {
        // All of the state changes below run on the server only; the client returns at once.
        if (self.level().isClientSide) return;

        // Unslotting strips every passive at once, including the endless Speed that toggling adds.
        if (!isInSlot(self)) {
            removeResistanceDegrade(self);
            removeDodge(self);
            removeSharedBuffs(self);
            removeInfiniteEffect(self, MobEffects.MOVEMENT_SPEED);
            return;
        }

        // Passives: resistance degrade, thought acceleration, dodge, energy regen, aura dust.
        applyResistanceDegrade(self);
        applyThoughtAccel(self);
        applyDodge(self, 0, 0.5);
        applyEnergyRegen(self, 0.4, 0.6);
        auraDust(self, 0.7f, 1.0f, 0.85f, 2);

        // While toggled on: Speed II, plus a wind aura that hurts nearby enemies every second.
        if (!inst.isToggled()) {
            removeInfiniteEffect(self, MobEffects.MOVEMENT_SPEED);
        } else {
            if (!self.hasEffect(MobEffects.MOVEMENT_SPEED)) {
                // Amplifier 1 is Speed II, and duration -1 makes the effect endless. Any Speed
                // effect already present, of any level, is left as is rather than replaced.
                self.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, -1, 1, false, false, false));
            }

            // Upkeep: 60 MP checked once per second. Toggles off when out.
            if (self.tickCount % 20 != 0) return;
            if (EnergyHelper.isOutOfEnergy(self, 0.0, 60.0)) {
                // markDirty after setToggled makes sure the changed toggle state is synced. Speed
                // is removed here directly because the toggle was switched off in code, not
                // through a toggle-off action.
                inst.setToggled(false);
                inst.markDirty();
                self.removeEffect(MobEffects.MOVEMENT_SPEED);
                return;
            }
            aoeHurt(inst, self, self.position(), 6.0, TensuraDamageTypes.WIND_ELEMENTAL, 0, 20.0f);
            if (self.level() instanceof ServerLevel sw) {
                sw.sendParticles(ParticleTypes.SWEEP_ATTACK, self.getX(), self.getY() + 1.0, self.getZ(), 2, 1.5, 1.0, 1.5, 0);
            }
        }
    }

    @Override
    protected void clearOwnerPassives(ManasSkillInstance inst, LivingEntity self) {
        removeResistanceDegrade(self);
        removeDodge(self);
        removeSharedBuffs(self);
        // Unlike onTick, this removes any Speed effect outright, not just the endless one.
        self.removeEffect(MobEffects.MOVEMENT_SPEED);
    }

    // Plays the wind cast sound.
    @Override
    public void onToggleOn(ManasSkillInstance inst, LivingEntity self) {
        self.level().playSound(null, self.getX(), self.getY(), self.getZ(),
                TensuraSoundEvents.CAST_WIND.get(), TensuraSkill.ABILITY_SOUND, 1.0f, 1.2f);
    }

    @Override
    public void onToggleOff(ManasSkillInstance inst, LivingEntity self) {
        self.removeEffect(MobEffects.MOVEMENT_SPEED);
    }

    @Override
    public void onPressed(ManasSkillInstance inst, LivingEntity self, int key, int mode) {
        if (self.level().isClientSide) return;
        if (mode == 0) {
            // Cooldown slot 0 guards the storm; a press during the cooldown does nothing.
            if (!inst.onCoolDown(0)) storm(inst, self);
        } else if (mode == 1) {
            // Gravity is turned off at once, so the caster does not drop before the first held
            // tick arrives.
            self.setNoGravity(true); // held mode handles the rest
        } else if (mode == 2) {
            if (!inst.onCoolDown(2)) tempest(inst, self);
        }
    }

    @Override
    public boolean onHeld(ManasSkillInstance inst, LivingEntity self, int ticks, int mode) {
        // Returning false for any other mode ends the hold handling; only flight uses held ticks.
        if (mode != 1) return false;
        if (self.level().isClientSide) return true;
        // Energy is checked on every held tick. If it runs out, gravity is restored and false
        // stops the hold, so the caster falls.
        if (EnergyHelper.isOutOfEnergy(self, 0.0, FLIGHT_MP)) {
            self.setNoGravity(false);
            return false; // out of MP → flight drops
        }
        // This is set again on every tick because the ground check below may have turned gravity
        // back on during the previous tick.
        self.setNoGravity(true);
        AirFlightArt.pushForwardAtStaticSpeed(self, 1.0f); // shared air-flight: fixed speed
        // Resetting the fall distance each tick means a drop after flight starts counting from
        // here. The slotted fall-damage immunity covers the rest.
        self.resetFallDistance();
        // While the caster touches the ground, gravity is back for the rest of this tick. The
        // forward push has already been applied.
        if (self.onGround()) self.setNoGravity(false);

        aoeHurt(inst, self, self.position(), 4.0, TensuraDamageTypes.WIND_ELEMENTAL, 1, 15.0f);
        // The sound plays every 8 held ticks and a mastery point is added every 20, rather than
        // every tick.
        if (ticks % 8 == 0) {
            self.level().playSound(null, self.getX(), self.getY(), self.getZ(),
                    TensuraSoundEvents.WIND_BLOW.get(), TensuraSkill.ABILITY_SOUND, 0.8f, 1.1f);
        }
        if (self.level() instanceof ServerLevel sw) {
            sw.sendParticles(ParticleTypes.CLOUD, self.getX(), self.getY(), self.getZ(), 4, 0.4, 0.4, 0.4, 0.02);
        }

        if (ticks % 20 == 0) inst.addMasteryPoint(self);
        return true;
    }

    @Override
    public void onRelease(ManasSkillInstance inst, LivingEntity self, int ticks, int keyNumber, int mode) {
        // Release restores gravity only for flight, pairing with the press in mode 1.
        if (mode == 1) self.setNoGravity(false);
    }

    // Spirit Storm: a fanned volley of wind aura bullets, 70 damage each.
    private void storm(ManasSkillInstance inst, LivingEntity self) {
        // If the energy check fails, the method returns before any bolt, mastery point or
        // cooldown, so a failed cast costs no cooldown.
        if (EnergyHelper.isOutOfEnergy(self, 0.0, 1400)) return;
        Vec3 look = self.getLookAngle();
        // Each bolt's angle is i times 5 degrees, so i from -5 to 5 gives -25, -20, and so on up
        // to +25. yRot turns the look vector about the vertical axis, so the fan spreads sideways
        // and keeps the look pitch.
        for (int i = -5; i <= 5; i++) { // 11 bolts, fanned up to ±25°
            shootAuraBulletDir(self, inst, 0, Element.WIND, 70.0f, 0.7f, look.yRot((float) Math.toRadians(i * 5)), 2.6f);
        }
        self.level().playSound(null, self.getX(), self.getY(), self.getZ(),
                TensuraSoundEvents.CAST_WIND.get(), TensuraSkill.ABILITY_SOUND, 1.2f, 1.0f);
        self.level().playSound(null, self.getX(), self.getY(), self.getZ(),
                TensuraSoundEvents.WIND_BLOW.get(), TensuraSkill.ABILITY_SOUND, 1.0f, 0.9f);
        inst.addMasteryPoint(self);
        inst.setCoolDown(STORM_CD, 0);
    }

    // Tempest: Water circle, then a wind column at the aimed spot that damages and flings enemies upward with Burden.
    private void tempest(ManasSkillInstance inst, LivingEntity self) {
        {
            // As with the storm, a failed energy check leaves no cooldown, circle or damage.
            if (EnergyHelper.isOutOfEnergy(self, 0.0, 2400)) return;
        }
        castCircle(self, MagicCircleVariant.WATER, inst, 2);

        // The tempest lands where the caster looks (up to 40 blocks); the ray trace ignores fluids.
        BlockHitResult tr = ObjectSelectionHelper.getPlayerPOVHitResult(self.level(), self, ClipContext.Fluid.NONE, 40);
        // The column's centre is the hit location of the ray trace.
        Vec3 c = tr.getLocation();
        aoeHurt(inst, self, c, 8.0, TensuraDamageTypes.WIND_ELEMENTAL, 2, 340.0f);

        // The box is only a coarse search region; the distance check below cuts it down to a
        // sphere.
        AABB box = new AABB(c.x - 8, c.y - 8, c.z - 8, c.x + 8, c.y + 8, c.z + 8);
        for (LivingEntity e : self.level().getEntitiesOfClass(LivingEntity.class, box,
                en -> en != self && !en.isAlliedTo(self))) {
            // The squared distance is compared with 64. For example, an entity 6 blocks away on
            // both x and z is inside the box, but its squared distance is 72, so it is skipped.
            if (e.distanceToSqr(c) > 8.0 * 8.0) continue;
            // Lift them up — no vacuum pull: they stay where they are and fly straight up, then drop back down.
            e.setDeltaMovement(e.getDeltaMovement().x, 1.4, e.getDeltaMovement().z);
            // hurtMarked makes the server send the new velocity to the client, so the lift shows
            // at once.
            e.hurtMarked = true;
            // Burden lasts 100 ticks, which is five seconds, at amplifier 0.
            e.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.BURDEN), 100, 0));
        }

        // Churning spiral column, widening as it rises.
        if (self.level() instanceof ServerLevel sw) {
            for (int i = 0; i < 80; i++) {
                // The angle grows 0.4 radians per particle. i % 20 repeats the height ladder four
                // times over the 80 particles, giving heights from 0 up to 6.65.
                double ang = i * 0.4;
                double h = (i % 20) * 0.35;
                // The radius grows with height. At i = 19, h is 6.65 and r is 1 + 6.65 × 0.4 =
                // 3.66, against 1.0 at the base.
                double r = 1.0 + h * 0.4; // cone flare
                sw.sendParticles(ParticleTypes.CLOUD, c.x + Math.cos(ang) * r, c.y + h, c.z + Math.sin(ang) * r, 1, 0, 0.1, 0, 0.02);
            }
            sw.sendParticles(ParticleTypes.SWEEP_ATTACK, c.x, c.y + 2, c.z, 10, 2.0, 2.0, 2.0, 0);
        }
        self.level().playSound(null, c.x, c.y, c.z, TensuraSoundEvents.CAST_WIND.get(),
                TensuraSkill.ABILITY_SOUND, 1.5f, 0.7f);
        self.level().playSound(null, c.x, c.y, c.z, SoundEvents.GENERIC_EXPLODE.value(),
                TensuraSkill.ABILITY_SOUND, 1.2f, 0.6f);
        shake(self, 16.0, 0.05f, 16);
        inst.addMasteryPoint(self);
        // Slot 2 is the one onPressed checks for mode 2.
        inst.setCoolDown(TEMPEST_CD, 2);
    }
}
