/*
 * Server-side ultimate skill that strengthens the owner's physical melee, reflects damage while
 * toggled and offers three pressed actions. onTick applies the slot passives, raising dodge while
 * toggled, and every 20 ticks drops the toggle if the energy check fails; when unslotted the same
 * buffs are stripped each tick, as clearOwnerPassives also does. onDamageEntity multiplies
 * physical hits and may land a follow-up, and onBeingDamaged reflects part of incoming damage.
 * Both re-enter the damage pipeline, so the static thread-local flags STRIKING and REFLECTING stop
 * recursion for every instance on the same thread. onPressed sends modes 0–2 to crescent, voidStep
 * and niten, each gated by energy and its own cooldown slot.
 */
package com.daltario.tensura_minesura.ability.skill.ultimate;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

// passives: thought acceleration, dodge, energy regen; toggled: stronger dodge and damage reflection
// Crescent Moon = double aura slash, Void Step = teleport up to 22 blocks slashing along the path, Niten Heaven and Earth = space area damage
public class UltimateVoidEdgeSkill extends BaseUltimateSkill {
    public static final double EVOLVE_MP = 6000.0D;

    private static final int CRESCENT_CD = 4;
    private static final int STEP_CD     = 8;
    private static final int NITEN_CD    = 22;

    /**
     * First amount passed to isOutOfEnergy once per second while toggled; the actions put their
     * own costs in the same first position.
     */
    private static final double VOID_AP = 60.0;

    @Override
    public int getModes(ManasSkillInstance skill) { return 3; }

    @Override
    public String getModeId(ManasSkillInstance skill, int mode) {
        return switch (mode) {
            case 0 -> "crescent_moon";
            case 1 -> "void_step";
            case 2 -> "niten_heaven_and_earth";
            default -> "default";
        };
    }

    public boolean canBeToggled(ManasSkillInstance skill, LivingEntity user) { return true; }
    public boolean canTick(ManasSkillInstance skill, LivingEntity user) { return true; }

    public double getAuraCost(LivingEntity user, ManasSkillInstance skill, int mode) { return 0.0D; }
    public double getMagiculeCost(LivingEntity user, ManasSkillInstance skill, int mode) { return 0.0D; }

    public boolean onDamageEntity(ManasSkillInstance skill, LivingEntity owner, LivingEntity target,
                                  DamageSource source, Changeable<Float> damage) {
        // STRIKING set means this is doubleStrike's follow-up, so it passes unmodified: no extra
        // multiplier and no further roll.
        if (!isInSlot(owner) || STRIKING.get()) return true;
        if (!TensuraDamageHelper.isPhysicalOrBattlewill(source, owner)) return true;
        // much stronger swings + a chance for a second follow-up hit
        damage.set(damage.get() * 2.80f);
        // The bypass level is set on the source itself, which doubleStrike reuses, so the
        // follow-up carries it too.
        if (source instanceof TensuraDamageSource ts) ts.tensura$setResistanceBypassLevel(2.0f);
        // The follow-up uses the already multiplied amount, so with 55% odds a 10-damage swing
        // deals 28 twice.
        if (owner.getRandom().nextFloat() < 0.55f) doubleStrike(owner, target, source, damage.get());
        return true;
    }

    private void doubleStrike(LivingEntity owner, LivingEntity target, DamageSource source, float dmg) {
        // Nothing happens for zero or negative damage or a dead target.
        if (dmg <= 0.0f || !target.isAlive()) return;
        // The flag is cleared in finally so an exception from hurt can't leave it true, which
        // would turn off the multiplier on this thread.
        STRIKING.set(true);
        try {
            // Invulnerability is cleared so the second hit lands right after the first, then
            // restored.
            int st = target.invulnerableTime;
            target.invulnerableTime = 0;
            target.hurt(source, dmg);
            target.invulnerableTime = st;
            owner.level().broadcastEntityEvent(target, (byte) 2);
        } finally {
            STRIKING.set(false);
        }
        owner.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.PLAYER_ATTACK_STRONG, TensuraSkill.ABILITY_SOUND, 1.0f, 1.3f);
    }

    public boolean onBeingDamaged(ManasSkillInstance skill, LivingEntity user,
                                  DamageSource source, float amount) {
        // while toggled, reflect 75% of incoming damage at the attacker as space damage
        if (isInSlot(user) && skill.isToggled() && source.getEntity() instanceof LivingEntity attacker
                && attacker != user && !REFLECTING.get()) {
            int st = attacker.invulnerableTime;
            attacker.invulnerableTime = 0;
            REFLECTING.set(true);
            try {
                attacker.hurt(createSource(skill, user, TensuraDamageTypes.SPACE_ELEMENTAL, 0), amount * 0.75f);
            } finally {
                REFLECTING.set(false);
            }
            attacker.invulnerableTime = st;
        }
        return true;
    }

    public void onTick(ManasSkillInstance skill, LivingEntity user) {
        if (user.level().isClientSide) return;
        // While unslotted these removals repeat every tick.
        if (!isInSlot(user)) {
            removeResistanceDegrade(user);
            removeDodge(user); removeSharedBuffs(user);
            return;
        }

        applyResistanceDegrade(user);
        applyThoughtAccel(user);
        // Dodge rises from 0.40 to 0.75 while toggled; the value follows the toggle on the next
        // tick.
        applyDodge(user, skill.isToggled() ? 0.75 : 0.40, 1.0);
        applyEnergyRegen(user, 0.40, 0.40);
        auraDust(user, 0.7f, 0.85f, 1.0f, 2);

        // Upkeep is checked once per second; clearing the toggle is enough, since toggled state is
        // read live here and in onBeingDamaged.
        if (skill.isToggled() && user.tickCount % 20 == 0) {
            if (EnergyHelper.isOutOfEnergy(user, VOID_AP, 0.0)) {
                skill.setToggled(false);
                skill.markDirty();
            }
        }
    }

    @Override
    protected void clearOwnerPassives(ManasSkillInstance skill, LivingEntity owner) {
        removeResistanceDegrade(owner);
        removeDodge(owner); removeSharedBuffs(owner);
    }

    public void onToggleOn(ManasSkillInstance skill, LivingEntity user) {
        user.level().playSound(null, user.getX(), user.getY(), user.getZ(),
                TensuraSoundEvents.BUFF_ACTIVATE.get(), TensuraSkill.ABILITY_SOUND, 1.0f, 1.4f);
    }

    /**
     * Nothing to undo: no toggle-only effect is ever added.
     */
    @Override public void onToggleOff(ManasSkillInstance skill, LivingEntity user) {}

    public void onPressed(ManasSkillInstance skill, LivingEntity user, int slot, int mode) {
        if (user.level().isClientSide) return;
        if (mode == 0 && !skill.onCoolDown(0)) crescent(skill, user);
        else if (mode == 1 && !skill.onCoolDown(1)) voidStep(skill, user);
        else if (mode == 2 && !skill.onCoolDown(2)) niten(skill, user);
    }

    // guards against the follow-up hit triggering another follow-up
    private static final ThreadLocal<Boolean> STRIKING = ThreadLocal.withInitial(() -> false);
    // guards against a reflected hit being reflected back
    private static final ThreadLocal<Boolean> REFLECTING = ThreadLocal.withInitial(() -> false);

    // Crescent Moon: two aura slashes
    private void crescent(ManasSkillInstance skill, LivingEntity user) {
        if (EnergyHelper.isOutOfEnergy(user, 500.0, 0.0)) return;
        // The two slashes differ only in their last argument, 1.7 versus 1.9.
        shootAuraSlash(user, skill, 0, 320.0f, 2.4f, 1.7f);
        shootAuraSlash(user, skill, 0, 320.0f, 2.4f, 1.9f);
        user.level().playSound(null, user.getX(), user.getY(), user.getZ(),
                SoundEvents.PLAYER_ATTACK_SWEEP, TensuraSkill.ABILITY_SOUND, 1.1f, 1.1f);
        user.swing(InteractionHand.MAIN_HAND, true);
        skill.addMasteryPoint(user);
        skill.setCoolDown(CRESCENT_CD, 0);
    }

    // teleport to the looked-at block (up to 22 blocks), slashing everything along the way
    private void voidStep(ManasSkillInstance skill, LivingEntity user) {
        if (EnergyHelper.isOutOfEnergy(user, 400.0, 0.0)) return;
        // A ServerLevel is needed for the view raycast and sendParticles.
        if (!(user.level() instanceof ServerLevel serverLevel)) return;
        double range = 22.0;
        BlockHitResult bhr = ObjectSelectionHelper.getPlayerPOVHitResult(
                serverLevel, user, ClipContext.Fluid.NONE, range);
        // The path starts at mid-body height, not at the feet.
        Vec3 origin = user.position().add(0.0, user.getBbHeight() / 2.0, 0.0);
        Vec3 end = bhr.getLocation();

        Vec3 path = end.subtract(origin);
        // Steps are whole blocks along the path, at least 1. Example: an end point 10.6 blocks
        // away gives 10 samples at 1–10 blocks, each checked with a 4×4×4 box.
        int steps = Math.max(1, (int) path.length());
        Vec3 dir = path.normalize();
        DamageSource space = createSource(skill, user, DamageTypes.MOB_ATTACK, 1);
        if (space instanceof TensuraDamageSource ts) ts.tensura$setResistanceBypassLevel(2.0f);
        for (int i = 1; i <= steps; i++) {
            Vec3 p = origin.add(dir.scale(i));
            serverLevel.sendParticles(ParticleTypes.SWEEP_ATTACK, p.x, p.y, p.z, 1, 0.1, 0.1, 0.1, 0.0);
            for (LivingEntity e : serverLevel.getEntitiesOfClass(LivingEntity.class,
                    new net.minecraft.world.phys.AABB(p.x - 2.0, p.y - 2.0, p.z - 2.0, p.x + 2.0, p.y + 2.0, p.z + 2.0),
                    t -> t != user && !t.isAlliedTo(user))) {
                // entities already hit along this path keep high invulnerability and are skipped
                if (e.invulnerableTime >= 15) continue;
                int st = e.invulnerableTime;
                e.invulnerableTime = 0;
                e.hurt(space, 450.0f);
                // Boxes 1 block apart overlap, so an entity can fall inside several in a row;
                // setting 15 makes the check above skip it in the later ones, so each entity is
                // hurt once per step.
                e.invulnerableTime = 15;
                serverLevel.playSound(null, e.getX(), e.getY(), e.getZ(),
                        SoundEvents.PLAYER_ATTACK_CRIT, TensuraSkill.ABILITY_SOUND, 1.0f, 1.0f);
            }
        }
        // On a block's underside the user is placed a full body height below the hit point so
        // their head clears it; on any other face they are pushed out by half their width plus
        // 0.01 so the bounding box does not overlap the block.
        double off = bhr.getDirection() == Direction.DOWN ? user.getBbHeight() : user.getBbWidth() / 2.0 + 0.01;
        Vec3 dest = end.add(Vec3.atLowerCornerOf(bhr.getDirection().getNormal()).scale(off));
        user.teleportTo(dest.x, dest.y, dest.z);
        // Clearing fall distance stops any fall already in progress from causing damage after the
        // teleport.
        user.resetFallDistance();
        user.level().playSound(null, user.getX(), user.getY(), user.getZ(),
                TensuraSoundEvents.INSTANT_MOVE.get(), TensuraSkill.ABILITY_SOUND, 1.0f, 1.1f);
        user.swing(InteractionHand.MAIN_HAND, true);
        skill.addMasteryPoint(user);
        skill.setCoolDown(STEP_CD, 1);
    }

    // Niten Heaven and Earth: space area finisher
    private void niten(ManasSkillInstance skill, LivingEntity user) {
        if (EnergyHelper.isOutOfEnergy(user, 1200.0, 0.0)) return;

        // two space cuts + a burst right in front of the user
        shootSpaceCut(user, skill, 2, Element.SPACE, 800.0f, 3.5f, 0, null);
        shootSpaceCut(user, skill, 2, Element.SPACE, 800.0f, 3.5f, 0, null);

        // The burst centre is 4 blocks along the look vector from the feet, with a 12×8×12 box
        // around it.
        Vec3 ahead = user.position().add(user.getLookAngle().scale(4.0));
        // One source, bypassing barriers and resistance at level 2, is shared by every target in
        // the box.
        DamageSource space = createSource(skill, user, TensuraDamageTypes.SPACE_ELEMENTAL, 2);
        if (space instanceof TensuraDamageSource ts) {
            ts.tensura$setBarrierBypassLevel(2.0f);
            ts.tensura$setResistanceBypassLevel(2.0f);
        }
        for (LivingEntity target : user.level().getEntitiesOfClass(LivingEntity.class,
                new net.minecraft.world.phys.AABB(ahead.x - 6, ahead.y - 4, ahead.z - 6, ahead.x + 6, ahead.y + 4, ahead.z + 6),
                e -> e != user && !e.isAlliedTo(user))) {
            // Invulnerability is cleared so a recent hit doesn't absorb the 800 damage, then
            // restored.
            int st = target.invulnerableTime; target.invulnerableTime = 0;
            target.hurt(space, 800.0f);
            target.invulnerableTime = st;
        }
        // onPressed only runs this server-side, so this cast succeeds and the particles are sent.
        if (user.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SWEEP_ATTACK, ahead.x, ahead.y + 1, ahead.z, 8, 2.0, 1.0, 2.0, 0.0);
            sl.sendParticles(ParticleTypes.CRIT, ahead.x, ahead.y + 1, ahead.z, 40, 2.5, 1.5, 2.5, 0.2);
        }
        user.level().playSound(null, user.getX(), user.getY(), user.getZ(),
                TensuraSoundEvents.CAST_SPACE.get(), TensuraSkill.ABILITY_SOUND, 1.3f, 0.8f);
        user.level().playSound(null, user.getX(), user.getY(), user.getZ(),
                SoundEvents.PLAYER_ATTACK_CRIT, TensuraSkill.ABILITY_SOUND, 1.2f, 0.6f);
        user.swing(InteractionHand.MAIN_HAND, true);
        shake(user, 12.0, 0.045f, 12);
        skill.addMasteryPoint(user);
        skill.setCoolDown(NITEN_CD, 2);
    }
}
