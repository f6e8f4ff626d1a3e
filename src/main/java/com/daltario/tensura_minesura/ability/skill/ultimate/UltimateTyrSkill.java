/*
 * A three-mode ultimate skill. While it is slotted, it applies passive buffs on each server tick.
 * While it is also toggled, it keeps an infinite Damage Resistance II on the user and blocks
 * slowness, burden, fear and silence. onTick runs the passives and drops the toggle when energy
 * runs out, and onToggleOff and clearOwnerPassives remove what it added. Mode 0 charges through
 * onHeld and then fires judgment, while modes 1 and 2 fire decree and edict on press.
 * onDamageEntity scales physical damage by missing health, and onBeingDamaged survives a lethal
 * hit at most once per 1200 game ticks.
 */
package com.daltario.tensura_minesura.ability.skill.ultimate;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

// toggled: permanent resistance and immunity to slowness, burden, fear and silence
// Final Judgment = charged holy strike on a target, Decree = debuffs, Edict = long-range slash
public class UltimateTyrSkill extends BaseUltimateSkill {
    public static final double EVOLVE_MP = 7000.0D;

    /**
     * Each cooldown is passed to setCoolDown with its mode index as the slot, so slot 0, 1 or 2
     * always matches the mode that set it; JUDGMENT_CD is also handed to charging.
     */
    private static final int JUDGMENT_CD = 30;
    private static final int DECREE_CD   = 42;
    private static final int EDICT_CD    = 12;

    @Override
    public int getModes(ManasSkillInstance skill) { return 3; }

    @Override
    public String getModeId(ManasSkillInstance skill, int mode) {
        // getModes reports 3, so only indices 0 to 2 are expected, and anything else falls back to
        // "default".
        return switch (mode) {
            case 0 -> "final_judgment";
            case 1 -> "decree_of_ruin";
            case 2 -> "edict_of_the_lawbringer";
            default -> "default";
        };
    }

    public boolean canBeToggled(ManasSkillInstance skill, LivingEntity user) { return true; }
    public boolean canTick(ManasSkillInstance skill, LivingEntity user) { return true; }
    public double getAuraCost(LivingEntity user, ManasSkillInstance skill, int mode) { return 0.0D; }
    public double getMagiculeCost(LivingEntity user, ManasSkillInstance skill, int mode) { return 0.0D; }

    public boolean onEffectAdded(ManasSkillInstance skill, LivingEntity user,
                                 Entity entity, Changeable<MobEffectInstance> effectInstance) {
        // Returning true lets the effect apply, so the block only happens when the skill is
        // slotted and toggled and an effect is present.
        if (!isInSlot(user) || !skill.isToggled() || effectInstance.isEmpty()) return true;
        MobEffectInstance eff = effectInstance.get();
        // block these detriments while toggled
        return !(eff.is(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN)
                || eff.is(TensuraMobEffects.getReference(TensuraMobEffects.BURDEN))
                || eff.is(TensuraMobEffects.getReference(TensuraMobEffects.FEAR))
                || eff.is(TensuraMobEffects.getReference(TensuraMobEffects.SILENCE)));
    }

    public void onTick(ManasSkillInstance skill, LivingEntity user) {
        // Passives are applied on the server side only.
        if (user.level().isClientSide) return;
        // Unslotting clears every passive and skips the rest of the tick.
        if (!isInSlot(user)) { clearPassivesOnUnslot(skill, user); return; }
        markPassivesApplied(skill);

        applyResistanceDegrade(user);
        applyVitality(user, 0.30, 0.30);

        auraDust(user, 1.0f, 0.9f, 0.4f, 3);

        applyEnergyRegen(user, 0.4, 0.5);
        regenTick(user, 0.02f);

        // The buffs above run whenever the skill is slotted; the resistance and energy drain below
        // need the toggle too.
        if (!skill.isToggled()) return;

        // The energy check runs once every 20 ticks. On failure, the toggle is turned off and
        // marked dirty so the change is saved and synced, and the resistance is removed at once
        // instead of waiting for onToggleOff.
        if (user.tickCount % 20 == 0 && EnergyHelper.isOutOfEnergy(user, 0.0, 80.0)) {
            skill.setToggled(false);
            skill.markDirty();
            removeInfiniteEffect(user, MobEffects.DAMAGE_RESISTANCE);
            return;
        }
        // Re-added every toggled tick with duration -1 (infinite) and amplifier 1 (level II),
        // hidden particles but a shown icon; removeInfiniteEffect is what takes it off.
        user.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, -1, 1, false, false, true));
    }

    @Override
    public void onToggleOff(ManasSkillInstance skill, LivingEntity user) {
        removeInfiniteEffect(user, MobEffects.DAMAGE_RESISTANCE);
    }

    @Override
    protected void clearOwnerPassives(ManasSkillInstance skill, LivingEntity owner) {
        removeInfiniteEffect(owner, MobEffects.DAMAGE_RESISTANCE);
        removeResistanceDegrade(owner);
        removeVitality(owner);
        removeSharedBuffs(owner);
    }

    public boolean onDamageEntity(ManasSkillInstance skill, LivingEntity owner, LivingEntity target,
                                  DamageSource source, Changeable<Float> damage) {
        // Only physical or battlewill hits from a slotted owner are boosted; other damage passes
        // through unchanged.
        if (!isInSlot(owner) || !TensuraDamageHelper.isPhysicalOrBattlewill(source, owner)) return true;
        // physical hits gain up to +90% with missing health, tripled below 15% HP
        float missing = 1.0f - owner.getHealth() / owner.getMaxHealth();
        float bonus = Math.min(0.9f, missing * 0.9f);
        if (owner.getHealth() < owner.getMaxHealth() * 0.15f) bonus *= 3.0f;
        damage.set(damage.get() * (1.0f + bonus));
        return true;
    }

    public boolean onBeingDamaged(ManasSkillInstance skill, LivingEntity entity,
                                  DamageSource source, float amount) {
        if (!isInSlot(entity)) return true;
        // a lethal hit leaves 1 HP instead, at most once every 60s of game time
        if (amount >= entity.getHealth()) {
            long now = entity.level().getGameTime();
            // A missing "lastSave" reads as 0, so the first save works once game time reaches
            // 1200. Only this path returns false, after setting health to 1.
            if (now - skill.getOrCreateTag().getLong("lastSave") >= 1200L) {
                skill.getOrCreateTag().putLong("lastSave", now);
                skill.markDirty();
                entity.setHealth(1.0f);
                entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                        SoundEvents.TOTEM_USE, TensuraSkill.ABILITY_SOUND, 1.0f, 1.0f);
                return false;
            }
        }
        return true;
    }

    public void onPressed(ManasSkillInstance skill, LivingEntity user, int slot, int mode) {
        if (user.level().isClientSide) return;
        // Mode 0 is not handled here because it needs charging in onHeld.
        if (mode == 1 && !skill.onCoolDown(1)) decree(skill, user);
        else if (mode == 2 && !skill.onCoolDown(2)) edict(skill, user);
    }

    public boolean onHeld(ManasSkillInstance skill, LivingEntity user, int ticks, int mode) {
        if (mode != 0 || skill.onCoolDown(0)) return false;
        // charging returns true while the charge is still building, and the hold continues; once
        // it returns false, judgment fires on the server and false ends the hold.
        if (charging(user, skill, 0, JUDGMENT_CD, ticks, "§6Final Judgment", ParticleTypes.ENCHANT)) return true;
        if (!user.level().isClientSide) judgment(skill, user);
        return false;
    }

    // Final Judgment: holy circle, costs 10% of own max HP, deals 45% of the target's current HP
    private void judgment(ManasSkillInstance skill, LivingEntity user) {
        // A target must be within 8 blocks; without one, or without enough energy, nothing happens
        // and no cooldown is set.
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(user, 8.0, true, false);
        if (target == null) return;
        if (EnergyHelper.isOutOfEnergy(user, 0.0, 2400.0)) return;

        castCircle(user, MagicCircleVariant.HOLY, skill, 0);

        // The user pays 10% of max HP before the target is hit, e.g. 10 damage at 100 max HP.
        user.hurt(user.damageSources().generic(), user.getMaxHealth() * 0.10f);

        // The target's invulnerability frames are saved and zeroed so this hit lands even right
        // after another, then restored.
        int st = target.invulnerableTime;
        target.invulnerableTime = 0;
        // Damage is 45% of the target's current health, e.g. 90 against a target at 200 HP, so it
        // never reaches the full remaining health on its own.
        target.hurt(createSource(skill, user, TensuraDamageTypes.HOLY_DAMAGE, 0), target.getHealth() * 0.45f);
        target.invulnerableTime = st;

        user.level().playSound(null, user.getX(), user.getY(), user.getZ(),
                SoundEvents.ANVIL_LAND, TensuraSkill.ABILITY_SOUND, 1.0f, 0.8f);
        user.level().playSound(null, user.getX(), user.getY(), user.getZ(),
                SoundEvents.BELL_BLOCK, TensuraSkill.ABILITY_SOUND, 1.4f, 0.6f);
        shake(user, 8.0, 0.04f, 12);

        // Mastery and cooldown are only granted after a successful cast.
        skill.addMasteryPoint(user);
        skill.setCoolDown(JUDGMENT_CD, 0);
    }

    // Decree of Ruin: weakness, fragility and silence on the target for 20 seconds
    private void decree(ManasSkillInstance skill, LivingEntity user) {
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(user, 25.0, true, false);
        if (target == null) return;
        if (EnergyHelper.isOutOfEnergy(user, 0.0, 1600.0)) return;

        // 20 * 20 = 400 ticks, i.e. 20 seconds; amplifier 2 is level III for weakness and
        // fragility, while silence uses amplifier 0.
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 20 * 20, 2));
        target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FRAGILITY), 20 * 20, 2));
        target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.SILENCE), 20 * 20, 0));

        user.level().playSound(null, user.getX(), user.getY(), user.getZ(),
                TensuraSoundEvents.CAST_LIGHT.get(), TensuraSkill.ABILITY_SOUND, 1.0f, 0.7f);
        skill.addMasteryPoint(user);
        skill.setCoolDown(DECREE_CD, 1);
    }

    // Edict of the Lawbringer: long-range aura slash
    private void edict(ManasSkillInstance skill, LivingEntity user) {
        // Unlike the other two modes, no target is needed; only energy is checked before the slash
        // fires.
        if (EnergyHelper.isOutOfEnergy(user, 0.0, 1250.0)) return;
        shootAuraSlash(user, skill, 2, 520.0f, 3.0f, 1.6f);
        user.level().playSound(null, user.getX(), user.getY(), user.getZ(),
                TensuraSoundEvents.CAST_LIGHT.get(), TensuraSkill.ABILITY_SOUND, 1.2f, 0.9f);
        skill.addMasteryPoint(user);
        skill.setCoolDown(EDICT_CD, 2);
    }
}
