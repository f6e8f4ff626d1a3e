/*
 * Runs a three-mode ultimate skill whose passives are applied on each server tick while it sits in
 * a slot and are stripped on any tick it does not. Kills raise a "greedHP" counter in the instance
 * tag, onTick turns that counter into a max-health modifier, and death resets it to zero. While
 * toggled, the skill refuses poison and fear, cuts incoming damage in proportion to max EP, and
 * sends part of the removed damage back to the attacker. Mode 0 is a held breath in which a press
 * resets state, each held tick fires, and release starts the cooldown, while modes 1 and 2 fire
 * once per press.
 */
package com.daltario.tensura_minesura.ability.skill.ultimate;

import com.daltario.tensura_minesura.registry.ultimate.UltimateSkills;

import io.github.Memoires.mysticism.registry.entity.MysticismProjectileEntityTypes;
import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public class UltimateFafnirSkill extends BaseUltimateSkill {
	public static final double EVOLVE_MP = 8_000.0;
	/**
	 * Fixed id for the max-health modifier, so onTick replaces it instead of stacking it and
	 * clearOwnerPassives can remove it by the same id.
	 */
	private static final ResourceLocation GREED =
			ResourceLocation.fromNamespaceAndPath("tensura_minesura", "avarice_hp");
	/**
	 * Cooldowns are passed to setCoolDown with the mode index as the cooldown slot: breath 0,
	 * demand 1, meteor 2.
	 */
	private static final int BREATH_CD = 12, DEMAND_CD = 60, METEOR_CD = 18;

	@Override
	public int getModes(ManasSkillInstance i) {
		return 3;
	}

	@Override
	public String getModeId(ManasSkillInstance i, int m) {
		return switch (m) {
			case 0 -> "ruins_breath";
			case 1 -> "hoards_demand";
			case 2 -> "cataclysmic_hoard";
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
		// Only poison and fear yield false, and only while the skill is slotted and toggled; every
		// other case returns true.
		if (!isInSlot(e) || !i.isToggled() || eff.isEmpty()) return true;
		MobEffectInstance x = eff.get();
		return !x.is(MobEffects.POISON) && !x.is(TensuraMobEffects.getReference(TensuraMobEffects.FEAR));
	}

	@Override
	public void onTick(ManasSkillInstance inst, LivingEntity e) {
		if (e.level().isClientSide) return;
		// Unslotting strips the health modifier and buffs on every tick, so nothing from this
		// skill outlives its time in the slot.
		if (!isInSlot(e)) { clearOwnerPassives(inst, e); return; }
		applyResistanceDegrade(e);
		applyVitality(e, 0.30, 0.30);
		auraDust(e, 1.0f, 0.60f, 0.10f, 1);
		applyEnergyRegen(e, 0.50, 0.50);
		// Bonus max health accumulated from kills
		int hp = inst.getOrCreateTag().getInt("greedHP");
		var max = e.getAttribute(Attributes.MAX_HEALTH);
		// Because the id is fixed, a stored value of 25 gives +25 max health in total, not +25 per
		// tick. A value of 0 leaves the modifier untouched, which is why onDeath removes it
		// explicitly.
		if (max != null && hp > 0)
			max.addOrReplacePermanentModifier(new AttributeModifier(GREED, hp, AttributeModifier.Operation.ADD_VALUE));
	}

	@Override
	protected void clearOwnerPassives(ManasSkillInstance inst, LivingEntity e) {
		var max = e.getAttribute(Attributes.MAX_HEALTH);
		if (max != null) max.removeModifier(GREED);
		removeResistanceDegrade(e);
		removeVitality(e);
		removeSharedBuffs(e);
	}

	@Override
	public boolean onDeath(ManasSkillInstance inst, LivingEntity e, DamageSource s) {
		if (!e.level().isClientSide) {
			// Death zeroes the kill bonus and removes the modifier, so all accumulated health is
			// lost.
			inst.getOrCreateTag().putInt("greedHP", 0);
			inst.markDirty();
			clearOwnerPassives(inst, e);
		}
		return true;
	}

	@Override
	public boolean onTakenDamage(ManasSkillInstance i, LivingEntity e, DamageSource src, Changeable<Float> amt) {
		if (!isInSlot(e) || !i.isToggled()) return true;
		// The reduction fraction is maxEP / 10000 × 0.01, capped at 0.45. For example, 200,000 max
		// EP gives 0.20, and 450,000 or more reaches the 45% cap.
		float red = (float) Math.min(0.45, EnergyHelper.getMaxEP(e) / 10_000.0 * 0.01);
		float r = amt.get() * red;
		amt.set(amt.get() - r);
		if (src.getEntity() instanceof LivingEntity a && a != e)
			a.hurt(createSource(i, e, TensuraDamageTypes.FIRE_ELEMENTAL, 0), r * 0.15f);
		return true;
	}

	@Override
	public boolean onDamageEntity(ManasSkillInstance i, LivingEntity e, LivingEntity t, DamageSource src, Changeable<Float> amt) {
		if (!isInSlot(e)) return true;
		// There is a 40% chance on physical or Battle Will hits. The energy check the owner's
		// abilities use to pay their cost is run against the target for 400, and its result is
		// ignored.
		if (TensuraDamageHelper.isPhysicalOrBattlewill(src, e) && e.getRandom().nextFloat() < 0.40f) {
			EnergyHelper.isOutOfEnergy(t, 0, 400);
			e.heal(50);
		}
		return true;
	}

	/** A kill by an owner holding the skill in a slot grants permanent bonus health, capped at 1000. */
	public static void onKill(LivingDeathEvent event) {
		// Non-living killers and self-kills are ignored.
		if (!(event.getSource().getEntity() instanceof LivingEntity e) || e == event.getEntity()) return;
		var skill = UltimateSkills.ULTIMATE_FAFNIR.get();
		SkillAPI.getSkillsFrom(e).getSkill(skill).ifPresent(i -> {
			var tag = i.getOrCreateTag();
			int cur = tag.getInt("greedHP");
			// Each kill adds 5 while the skill is slotted at the moment of the kill, so 200 kills
			// reach the 1000 cap. At 998 the next kill clamps to 1000, and at 1000 nothing is
			// written.
			if (skill.isInSlot(e) && cur < 1000) {
				tag.putInt("greedHP", Math.min(1000, cur + 5));
				i.markDirty();
			}
		});
	}

	@Override
	public void onPressed(ManasSkillInstance inst, LivingEntity e, int k, int mode) {
		if (e.level().isClientSide) return;
		// A press in mode 0 only resets the breath tag; the projectiles come from onHeld.
		if (mode == 0) { inst.getOrCreateTag().putInt("BreathEntity", 0); inst.markDirty(); }
		else if (mode == 1 && !inst.onCoolDown(1)) demand(inst, e);
		else if (mode == 2 && !inst.onCoolDown(2)) meteor(inst, e);
	}

	@Override
	public boolean onHeld(ManasSkillInstance inst, LivingEntity e, int held, int mode) {
		if (mode != 0) return false;
		if (inst.onCoolDown(0)) return false;
		// The client returns true to keep the hold going, while the server does the work.
		if (e.level().isClientSide) return true;
		// Every fourth held tick, including tick 0, charges 70 energy; running out ends the hold.
		if (held % 4 == 0 && EnergyHelper.isOutOfEnergy(e, 0, 70)) return false;
		spawnBreath(e, inst, 0, MysticismProjectileEntityTypes.DRACONIC_BREATH_PROJECTILE.get(), 240);
		// This flag lets onRelease start the cooldown only if at least one breath was actually
		// fired on the server.
		inst.getOrCreateTag().putBoolean("breathHeld", true);
		// Sound plays every 16 held ticks and mastery is granted every 20.
		if (held % 16 == 0) e.level().playSound(null, e.getX(), e.getY(), e.getZ(), TensuraSoundEvents.BREATH_FIRE.get(), TensuraSkill.ABILITY_SOUND, 1.0f, 0.7f);
		if (held % 20 == 0) inst.addMasteryPoint(e);
		inst.markDirty();
		return true;
	}

	@Override
	public void onRelease(ManasSkillInstance inst, LivingEntity e, int held, int key, int mode) {
		if (mode == 0 && !e.level().isClientSide && inst.getOrCreateTag().getBoolean("breathHeld")) {
			inst.getOrCreateTag().remove("breathHeld");
			inst.setCoolDown(BREATH_CD, 0);
			inst.markDirty();
		}
	}

	private void demand(ManasSkillInstance i, LivingEntity e) {
		// The target within 20 blocks is checked before the cost, so having no target costs
		// nothing and starts no cooldown.
		var t = ObjectSelectionHelper.getTargetingEntity(e, 20, true, false);
		if (t == null) return;
		if (EnergyHelper.isOutOfEnergy(e, 0, 2800)) return;
		// Twenty calls of 1000 each are run against the target, with results ignored.
		for (int x = 0; x < 20; x++) EnergyHelper.isOutOfEnergy(t, 0, 1_000);
		// Energy Blockade lasts 600 ticks (30 s) at amplifier 3 (level IV); Weakness lasts 400
		// ticks at level III.
		t.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.ENERGY_BLOCKADE), 600, 3));
		t.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 400, 2));
		e.level().playSound(null, e.getX(), e.getY(), e.getZ(), TensuraSoundEvents.ENERGY_DRAIN.get(), TensuraSkill.ABILITY_SOUND, 1.4f, 0.7f);
		e.level().playSound(null, e.getX(), e.getY(), e.getZ(), SoundEvents.CONDUIT_DEACTIVATE, TensuraSkill.ABILITY_SOUND, 1.2f, 0.6f);
		shake(e, 6, 0.02f, 10);
		i.addMasteryPoint(e);
		i.setCoolDown(DEMAND_CD, 1);
	}

	private void meteor(ManasSkillInstance i, LivingEntity e) {
		// Server-only, which also makes the later cast to ServerLevel valid.
		if (!(e.level() instanceof ServerLevel)) return;
		if (EnergyHelper.isOutOfEnergy(e, 0, 2100)) return;
		var look = e.getLookAngle().normalize();
		int count = 10;
		for (int x = 0; x < count; x++) {
			// Damage ranges from 140 to 500 and size from 0.9 to 1.8. Each direction adds ±0.2 per
			// axis to the unit look vector, scattering the ten bullets.
			float dmg = 140 + e.getRandom().nextFloat() * 360;
			float size = 0.9f + e.getRandom().nextFloat() * 0.9f;
			var dir = look.add((e.getRandom().nextDouble() - 0.5) * 0.4,
					(e.getRandom().nextDouble() - 0.5) * 0.4,
					(e.getRandom().nextDouble() - 0.5) * 0.4);
			shootAuraBulletDir(e, i, 2, Element.DARKNESS, dmg, size, dir, 2.0f);
		}
		var lvl = (ServerLevel) e.level();
		lvl.playSound(null, e.getX(), e.getY(), e.getZ(), SoundEvents.WITHER_SHOOT, TensuraSkill.ABILITY_SOUND, 1.4f, 0.7f);
		lvl.playSound(null, e.getX(), e.getY(), e.getZ(), SoundEvents.WARDEN_SONIC_BOOM, TensuraSkill.ABILITY_SOUND, 0.9f, 1.1f);
		shake(e, 10, 0.04f, 14);
		i.addMasteryPoint(e);
		i.setCoolDown(METEOR_CD, 2);
	}
}
