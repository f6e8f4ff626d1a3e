/*
 * Implements a unique skill with passive effects while slotted and three activated modes. onTick
 * keeps speed and haste on the owner on the server, and clears them once the skill leaves its
 * slot. onDamageEntity boosts darkness damage and, on hits that pass isPhysicalOrBattlewill,
 * builds feral stacks in the instance tag while toggled and may roll an echo hit. Pressing runs
 * bite (mode 0) or howl (mode 1), and holding mode 2 charges a surge that reads the same tag's
 * feralStacks. Each ability uses the cooldown slot equal to its mode number.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class UnchainedFurySkill extends BaseUniqueSkill {

    /**
     * Passed as the last amount to EnergyHelper.isOutOfEnergy; when that reports true the ability
     * returns before doing anything else.
     */
    private static final double BITE_MP = 2500.0D;
    private static final double HOWL_MP = 4000.0D;
    private static final double SURGE_MP = 2000.0D;

    /**
     * Given to setCoolDown, each stored in the slot matching its mode index.
     */
    private static final int BITE_CD = 15;
    private static final int HOWL_CD = 30;
    private static final int SURGE_CD = 15;

    /**
     * Ticks the mode-2 key must be held before the surge fires; it also scales the charge bar, so
     * at 6 held ticks the ratio is 6/15 = 0.4.
     */
    private static final int SURGE_CHARGE = 15;

    private static final float DARKNESS_BOOST = 1.35F;
    private static final float MARK_CHANCE = 0.25F;
    private static final float MARK_ECHO = 0.5F;

    /**
     * Each stack multiplies damage by 1 + 0.10 × stacks, so 3 stacks give ×1.3; reaching the cap
     * adds a darkness hit worth 60% of that multiplied amount.
     */
    private static final int FERAL_MAX_STACKS = 3;
    private static final float FERAL_PER_STACK = 0.10F;
    private static final float FERAL_PEAK_BONUS = 0.60F;

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 3;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // Indices outside 0–2 map to "default", although getModes reports only three modes.
        return switch (mode) {
            case 0 -> "savage_bite";
            case 1 -> "howl";
            case 2 -> "hunting_surge";
            default -> "default";
        };
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0.0D;
    }

    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0.0D;
    }

    /**
     * Runs on both sides, but only the server applies or clears the passives.
     */
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide) return;
        if (!isInSlot(entity)) {
            clearPassivesOnUnslot(instance, entity);
            return;
        }
        markPassivesApplied(instance);
        // Duration -1 makes the effect infinite, and amplifier 1 is level II; reapplying each tick
        // keeps it present.
        entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, -1, 1, false, false, true));
        entity.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, -1, 1, false, false, true));
    }

    @Override
    protected void clearOwnerPassives(ManasSkillInstance instance, LivingEntity entity) {
        // Removes the two infinite effects that onTick applies.
        removeInfiniteEffect(entity, MobEffects.MOVEMENT_SPEED);
        removeInfiniteEffect(entity, MobEffects.DIG_SPEED);
    }

    /**
     * Returns true on every path, and only adjusts the amount.
     */
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target, DamageSource source, Changeable<Float> amount) {
        if (!isInSlot(owner)) return true;
        // The darkness boost comes before the physical check, so a non-physical darkness hit is
        // still raised ×1.35 and then skips the stack and echo logic.
        if (source.is(TensuraDamageTypes.DARKNESS_ELEMENTAL)) {
            amount.set(amount.get() * DARKNESS_BOOST);
        }
        if (!TensuraDamageHelper.isPhysicalOrBattlewill(source, owner)) return true;

        // Stacks are only built while the skill is toggled on.
        if (instance.isToggled()) {
            CompoundTag tag = instance.getOrCreateTag();
            long now = owner.level().getGameTime();
            // A missing key reads as 0, so the first hit normally counts as a stale streak and
            // starts at 1.
            long lastHit = tag.getLong("feralLastHit");
            // Stacks restart at 1 when more than 60 ticks passed since the last hit
            int stacks = now - lastHit > 60L ? 1 : Math.min(FERAL_MAX_STACKS, tag.getInt("feralStacks") + 1);
            tag.putLong("feralLastHit", now);
            tag.putInt("feralStacks", stacks);
            instance.markDirty();
            // Hits at game time 100, 130 and 170 give stacks 1, 2, 3; with a base of 50 the third
            // becomes 65 and triggers a 39 darkness bonus hit.
            amount.set(amount.get() * (1.0F + FERAL_PER_STACK * stacks));
            if (stacks >= FERAL_MAX_STACKS) {
                bonusElementalHit(instance, owner, target, TensuraDamageTypes.DARKNESS_ELEMENTAL, 0, amount.get() * FERAL_PEAK_BONUS);
                if (owner.level() instanceof ServerLevel sl) {
                    sl.sendParticles(ParticleTypes.SMOKE, target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ(), 25, 0.4, 0.5, 0.4, 0.05);
                    sl.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ(), 12, 0.3, 0.4, 0.3, 0.06);
                }
                owner.level().playSound(null, target.getX(), target.getY(), target.getZ(), TensuraSoundEvents.DIREWOLF_AGGRO.get(), TensuraSkill.ABILITY_SOUND, 0.9F, 1.2F);
                // After the peak burst the count drops to 0, so the next hit within 60 ticks
                // becomes stack 1 again.
                tag.putInt("feralStacks", 0);
            }
        }

        // Rolled on every qualifying hit regardless of toggle, using the amount after any feral
        // multiplier; the echo is half of it plus 80 ticks of Slowness I.
        if (owner.getRandom().nextFloat() < MARK_CHANCE) {
            bonusElementalHit(instance, owner, target, TensuraDamageTypes.DARKNESS_ELEMENTAL, 0, amount.get() * MARK_ECHO);
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 0));
        }
        return true;
    }

    /**
     * Only modes 0 and 1 act on a press; mode 2 is driven by onHeld.
     */
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide) return;
        if (mode == 0) {
            if (!instance.onCoolDown(0)) savageBite(instance, entity);
        } else if (mode == 1) {
            if (!instance.onCoolDown(1)) howl(instance, entity);
        }
    }

    /**
     * Returns true while still charging, and false once the surge fires, when on cooldown or in
     * any other mode.
     */
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        if (mode != 2) return false;
        if (instance.onCoolDown(2)) return false;
        if (entity instanceof Player p) {
            // The ratio is clamped to 1 so the bar stays full if the hold runs past the charge
            // time.
            float ratio = Math.min(1.0F, heldTicks / (float) SURGE_CHARGE);
            p.displayClientMessage(chargeBar("§cHunting Surge", ratio), true);
        }
        // Particles are sent on every fourth held tick, server side only.
        if (!entity.level().isClientSide && heldTicks % 4 == 0) {
            ((ServerLevel) entity.level()).sendParticles(ParticleTypes.CRIT, entity.getX(), entity.getY() + 1.0, entity.getZ(), 4, 0.3, 0.3, 0.3, 0.1);
        }
        // Below 15 held ticks it keeps charging; at 15 the surge runs on the server.
        if (heldTicks < SURGE_CHARGE) return true;
        if (!entity.level().isClientSide) {
            huntingSurge(instance, entity);
        }
        return false;
    }

    private void savageBite(ManasSkillInstance instance, LivingEntity entity) {
        Level level = entity.level();
        // The target is looked up before energy is checked, so with no target within 6 blocks
        // nothing is spent.
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(entity, 6.0D, true, false);
        if (target == null) return;
        if (EnergyHelper.isOutOfEnergy(entity, 0.0D, BITE_MP)) return;

        Vec3 dir = target.position().subtract(entity.position()).normalize();
        // Horizontal lunge at 1.4 toward the target with a small 0.2 lift; hurtMarked makes the
        // server send the new velocity to the client.
        entity.setDeltaMovement(dir.x * 1.4, 0.2, dir.z * 1.4);
        entity.hurtMarked = true;

        // Deals 120 darkness damage; poison at amplifier 3 for 200 ticks is only added when the
        // hurt call succeeds.
        if (target.hurt(createSource(instance, entity, TensuraDamageTypes.DARKNESS_ELEMENTAL, 0), 120.0F)) {
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FATAL_POISON), 200, 3));
            // A target left under half health also gets Fear III for 60 ticks and an isOutOfEnergy
            // call with 500, whose result is ignored.
            if (target.getHealth() < target.getMaxHealth() * 0.5F) {
                target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FEAR), 60, 2));
                EnergyHelper.isOutOfEnergy(target, 0.0D, 500.0D);
            }
        }

        // Effects, mastery and cooldown follow even when the hit was rejected, since only the
        // target and energy checks can stop the bite.
        if (level instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.CRIT, target.getX(), target.getY() + 1.0, target.getZ(), 12, 0.4, 0.4, 0.4, 0.2);
            sl.sendParticles(ParticleTypes.SWEEP_ATTACK, target.getX(), target.getY() + 1.0, target.getZ(), 3, 0.3, 0.3, 0.3, 0.0);
        }
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.WOLF_GROWL, TensuraSkill.ABILITY_SOUND, 1.0F, 0.7F);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(BITE_CD, 0);
    }

    private void howl(ManasSkillInstance instance, LivingEntity entity) {
        Level level = entity.level();
        if (EnergyHelper.isOutOfEnergy(entity, 0.0D, HOWL_MP)) return;

        // Affects every living entity within 15 blocks of the owner's box that is neither the
        // owner nor allied to it.
        AABB box = entity.getBoundingBox().inflate(15.0D);
        for (LivingEntity t : level.getEntitiesOfClass(LivingEntity.class, box, e -> e != entity && !e.isAlliedTo(entity))) {
            // Fear III and the ANTI_SKILL effect both last 200 ticks.
            t.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FEAR), 200, 2));
            t.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.ANTI_SKILL), 200, 0));
        }
        if (level instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.PORTAL, entity.getX(), entity.getY() + 1.0, entity.getZ(), 40, 3.0, 1.0, 3.0, 0.3);
            sl.sendParticles(ParticleTypes.SMOKE, entity.getX(), entity.getY() + 1.0, entity.getZ(), 20, 2.0, 0.5, 2.0, 0.05);
        }
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.WOLF_HOWL, TensuraSkill.ABILITY_SOUND, 1.5F, 0.6F);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(HOWL_CD, 1);
    }

    private void huntingSurge(ManasSkillInstance instance, LivingEntity entity) {
        if (EnergyHelper.isOutOfEnergy(entity, 0.0D, SURGE_MP)) return;
        // Read before the dash, so it reflects the stacks stored when the surge fires.
        int feralStacks = instance.getOrCreateTag().getInt("feralStacks");
        Vec3 look = entity.getLookAngle().normalize();
        // Dash along the look direction at 3.6 horizontally; the vertical part is at least 0.25,
        // so looking down still lifts slightly.
        entity.setDeltaMovement(look.x * 3.6, Math.max(look.y * 1.8, 0.25), look.z * 3.6);
        entity.hurtMarked = true;
        entity.hasImpulse = true;
        // Falling distance is reset so the dash does not count toward fall damage.
        entity.resetFallDistance();

        // Search box is the owner's box grown by 2 and stretched 10 blocks along the look
        // direction.
        AABB box = entity.getBoundingBox().inflate(2.0D).expandTowards(look.scale(10.0D));
        boolean hitAny = false;
        // Only the first target that takes damage is hit
        for (LivingEntity t : entity.level().getEntitiesOfClass(LivingEntity.class, box, e -> e != entity && !e.isAlliedTo(entity))) {
            if (t.hurt(createSource(instance, entity, TensuraDamageTypes.DARKNESS_ELEMENTAL, 2), 95.0F)) {
                Vec3 kb = look.scale(1.5);
                // The struck target is pushed 1.5 along the look direction and lifted 0.4.
                t.setDeltaMovement(kb.x, 0.4, kb.z);
                t.hurtMarked = true;
                // Slowness III for 120 ticks is added only when the stored stack count is at least
                // FERAL_MAX_STACKS.
                if (feralStacks >= FERAL_MAX_STACKS) {
                    t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 120, 2));
                }
                hitAny = true;
                break;
            }
        }
        Level level = entity.level();
        if (level instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SWEEP_ATTACK, entity.getX(), entity.getY() + 1.0, entity.getZ(), 5, 0.3, 0.3, 0.3, 0.0);
            sl.sendParticles(ParticleTypes.CRIT, entity.getX(), entity.getY() + 1.0, entity.getZ(), 10, 0.5, 0.5, 0.5, 0.2);
        }
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.WOLF_GROWL, TensuraSkill.ABILITY_SOUND, 1.0F, 0.9F);
        // Mastery is granted only on a hit, but the cooldown is set whenever energy was spent.
        if (hitAny) instance.addMasteryPoint(entity);
        instance.setCoolDown(SURGE_CD, 2);
    }
}
