/*
 * Runs a three-mode ultimate skill whose passives (resistance, dodge, thought acceleration, regen,
 * and endless speed and haste) are applied on server ticks while it is slotted. When the skill
 * leaves the slot, the passives are cleared through the base unslot path. Physical or Battle Will
 * hits are boosted, and while toggled they build "hunger" stacks in the instance tag that a kill
 * converts into healing. The kill can be detected either within the hit itself or by the static
 * death handler. Modes 0 and 1 fire on press, and mode 2 fires after a held charge.
 */
package com.daltario.tensura_minesura.ability.skill.ultimate;

import com.daltario.tensura_minesura.registry.ultimate.UltimateSkills;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public class UltimateFenrirSkill extends BaseUltimateSkill {
	public static final double EVOLVE_MP = 4_500.0;
	/**
	 * Each cooldown is set with its mode index: maw 0, howl 1, charge 2.
	 */
	private static final int MAW_CD = 18, HOWL_CD = 36, CHARGE_CD = 15;

	@Override
	public int getModes(ManasSkillInstance i) {
		return 3;
	}

	@Override
	public String getModeId(ManasSkillInstance i, int m) {
		return switch (m) {
			case 0 -> "ragnaroks_maw";
			case 1 -> "world_enders_howl";
			case 2 -> "relentless_charge";
			default -> "default";
		};
	}

	@Override
	public boolean canBeToggled(ManasSkillInstance i, LivingEntity e) {
		return true;
	}

	@Override
	public boolean canTick(ManasSkillInstance i, LivingEntity e) {
		return true;
	}

	@Override
	public double getAuraCost(LivingEntity e, ManasSkillInstance i, int m) {
		return 0;
	}

	@Override
	public double getMagiculeCost(LivingEntity e, ManasSkillInstance i, int m) {
		return 0;
	}

	@Override
	public boolean onEffectAdded(ManasSkillInstance i, LivingEntity e, Entity s, Changeable<MobEffectInstance> eff) {
		// Fear is refused whenever the skill is slotted, even when it is not toggled.
		if (!isInSlot(e) || eff.isEmpty()) return true;
		return !eff.get().is(TensuraMobEffects.getReference(TensuraMobEffects.FEAR));
	}

	@Override
	public void onTick(ManasSkillInstance inst, LivingEntity e) {
		if (e.level().isClientSide) return;
		// The unslot path uses clearPassivesOnUnslot, paired with markPassivesApplied on the
		// slotted path.
		if (!isInSlot(e)) { clearPassivesOnUnslot(inst, e); return; }
		markPassivesApplied(inst);
		applyResistanceDegrade(e);
		applyDodge(e, 0.25, 0.25);
		auraDust(e, 0.30f, 0.05f, 0.35f, 0);
		applyThoughtAccel(e);
		applyEnergyRegen(e, 0.60, 0.40);
		// Duration -1 makes the effect infinite at amplifier 2 (level III). It is re-added every
		// tick, and clearOwnerPassives removes it again through removeInfiniteEffect.
		e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, -1, 2, false, false, true));
		e.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, -1, 2, false, false, true));
	}

	@Override
	protected void clearOwnerPassives(ManasSkillInstance inst, LivingEntity e) {
		removeInfiniteEffect(e, MobEffects.MOVEMENT_SPEED);
		removeInfiniteEffect(e, MobEffects.DIG_SPEED);
		removeResistanceDegrade(e);
		removeDodge(e);
		removeSharedBuffs(e);
	}

	@Override
	public boolean onDamageEntity(ManasSkillInstance i, LivingEntity e, LivingEntity t, DamageSource src, Changeable<Float> amt) {
		if (!isInSlot(e)) return true;
		if (!TensuraDamageHelper.isPhysicalOrBattlewill(src, e)) return true;
		// The 1.35× boost comes first, so the bonus hit scales from it. For example, 100 becomes
		// 135, and the bonus darkness hit deals 101.25.
		amt.set(amt.get() * 1.35f);
		if (e.getRandom().nextFloat() < 0.5f) {
			bonusElementalHit(i, e, t, TensuraDamageTypes.DARKNESS_ELEMENTAL, 0, amt.get() * 0.75f);
			t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 120, 1));
			// Fear is applied only when the target is below 30% health after the bonus hit.
			if (t.getHealth() < t.getMaxHealth() * 0.3f)
				t.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FEAR), 80, 2));
		}
		// Hunger stacks raise damage per hit; a kill heals by stacks and resets them
		if (i.isToggled()) {
			var tag = i.getOrCreateTag();
			// The stack count increments before the multiplier, so the first hit already gets
			// ×1.09, and 15 stacks give ×2.35. The hunger multiplier follows the bonus hit, so 100
			// → 135 → 147.15 at one stack.
			int stacks = Math.min(15, tag.getInt("hunger") + 1);
			tag.putInt("hunger", stacks);
			i.markDirty();
			amt.set(amt.get() * (1 + 0.09f * stacks));
			if (t.isDeadOrDying()) feed(i, e); // the bonus hit killed; a kill by the blow itself feeds in onKill
		}
		return true;
	}

	/** A physical or Battle Will blow of a slotted, toggled owner that kills heals by the hunger stacks and resets them. */
	public static void onKill(LivingDeathEvent event) {
		if (!(event.getSource().getEntity() instanceof LivingEntity e) || e == event.getEntity()) return;
		// Only physical or Battle Will killing blows feed.
		if (!TensuraDamageHelper.isPhysicalOrBattlewill(event.getSource(), e)) return;
		var skill = UltimateSkills.ULTIMATE_FENRIR.get();
		SkillAPI.getSkillsFrom(e).getSkill(skill).ifPresent(i -> {
			if (skill.isInSlot(e) && i.isToggled()) feed(i, e);
		});
	}

	private static void feed(ManasSkillInstance i, LivingEntity e) {
		// Heals 2% of missing health per stack. For example, 15 stacks with 100 missing heals 30,
		// and 0 stacks heals nothing before the reset.
		e.heal((e.getMaxHealth() - e.getHealth()) * 0.02f * i.getOrCreateTag().getInt("hunger"));
		i.getOrCreateTag().putInt("hunger", 0);
		i.markDirty();
	}

	@Override
	public void onPressed(ManasSkillInstance inst, LivingEntity e, int k, int mode) {
		if (e.level().isClientSide) return;
		// Mode 2 does nothing on press; it runs through onHeld.
		if (mode == 0 && !inst.onCoolDown(0)) maw(inst, e);
		else if (mode == 1 && !inst.onCoolDown(1)) howl(inst, e);
	}

	@Override
	public boolean onHeld(ManasSkillInstance inst, LivingEntity e, int held, int mode) {
		if (mode != 2) return false;
		if (inst.onCoolDown(2)) return false;
		// While charging reports true the hold continues. Once it returns false, the charge fires
		// on the server and the hold ends.
		if (charging(e, inst, 2, CHARGE_CD, held, "§8Relentless Charge", ParticleTypes.CRIT)) return true;
		if (!e.level().isClientSide) charge(inst, e);
		return false;
	}

	private void maw(ManasSkillInstance i, LivingEntity e) {
		// The target within 12 blocks is checked before the 1600 cost, so a miss is free.
		var t = ObjectSelectionHelper.getTargetingEntity(e, 12, true, false);
		if (t == null) return;
		if (EnergyHelper.isOutOfEnergy(e, 0, 1_600)) return;
		// Lunges toward the target at 1.6 horizontally with a 0.3 upward boost. hurtMarked sends
		// the new velocity to the client.
		var to = t.position().subtract(e.position()).normalize().scale(1.6);
		e.setDeltaMovement(to.x, 0.3, to.z);
		e.hurtMarked = true;
		// Clearing invulnerability frames lets the 840 hit land even right after other damage; the
		// old value is restored afterward.
		int inv = t.invulnerableTime;
		t.invulnerableTime = 0;
		t.hurt(createSource(i, e, TensuraDamageTypes.DARKNESS_ELEMENTAL, 0), 840f);
		t.invulnerableTime = inv;
		t.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FATAL_POISON), 200, 4));
		// A target left under 20% health after the hit is struck again for 9999.
		if (t.getHealth() < t.getMaxHealth() * 0.2f)
			t.hurt(createSource(i, e, TensuraDamageTypes.DARKNESS_ELEMENTAL, 0), 9999f);
		e.level().playSound(null, e.getX(), e.getY(), e.getZ(), SoundEvents.WOLF_GROWL, TensuraSkill.ABILITY_SOUND, 1.5f, 0.6f);
		shake(e, 8, 0.03f, 12);
		i.addMasteryPoint(e);
		i.setCoolDown(MAW_CD, 0);
	}

	private void howl(ManasSkillInstance i, LivingEntity e) {
		if (EnergyHelper.isOutOfEnergy(e, 0, 2_100)) return;
		castCircle(e, MagicCircleVariant.DARK, i, 1);
		// Applies Fear IV, Silence and Weakness II for 300 ticks (15 s) within 20 blocks, and
		// gives the owner Strengthen II.
		aoeEffect(e, e.position(), 20,
				new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FEAR), 300, 3),
				new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.SILENCE), 300, 0),
				new MobEffectInstance(MobEffects.WEAKNESS, 300, 1));
		e.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.STRENGTHEN), 300, 1, false, false, true));
		e.level().playSound(null, e.getX(), e.getY(), e.getZ(), SoundEvents.WOLF_HOWL, TensuraSkill.ABILITY_SOUND, 3.0f, 0.7f);
		e.level().playSound(null, e.getX(), e.getY(), e.getZ(), SoundEvents.WARDEN_ROAR, TensuraSkill.ABILITY_SOUND, 1.2f, 0.7f);
		shake(e, 20, 0.05f, 18);
		i.addMasteryPoint(e);
		i.setCoolDown(HOWL_CD, 1);
	}

	private void charge(ManasSkillInstance i, LivingEntity e) {
		if (EnergyHelper.isOutOfEnergy(e, 0, 1_250)) return;
		var look = e.getLookAngle().normalize();
		// Vertical speed is at least 0.2, so looking down still lifts slightly. Resetting fall
		// distance prevents an earlier fall from hurting on landing.
		e.setDeltaMovement(look.x * 2.2, Math.max(look.y, 0.2), look.z * 2.2);
		e.hurtMarked = true;
		e.hasImpulse = true;
		e.resetFallDistance();
		// The area is centred 4 blocks ahead of the launch position, not where the dash ends, and
		// has a radius of 4.
		var ahead = e.position().add(look.scale(4));
		aoeHurt(i, e, ahead, 4, TensuraDamageTypes.DARKNESS_ELEMENTAL, 2, 560f);
		aoeEffect(e, ahead, 4,
				new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 120, 2),
				new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FRAGILITY), 120, 2));
		e.level().playSound(null, e.getX(), e.getY(), e.getZ(), SoundEvents.WOLF_GROWL, TensuraSkill.ABILITY_SOUND, 1.2f, 1.0f);
		i.addMasteryPoint(e);
		i.setCoolDown(CHARGE_CD, 2);
	}
}
