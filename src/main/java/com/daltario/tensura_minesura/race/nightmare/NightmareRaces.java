/*
 * Defines four Nightmare races that evolve in a fixed line, Sleeper to Awakened to Master to
 * Saint, each backed by a stats view over its NightmareRacesConfig tier. The shared base sets HARD
 * difficulty, default alignment and one intrinsic skill, and when the race is set on a player it
 * makes sure NightmareData has been rolled and then sends either an introduction or an ascension
 * message. Each evolution requirement is only an EP amount read from the destination race's config
 * tier at call time.
 */
package com.daltario.tensura_minesura.race.nightmare;

import com.daltario.tensura_minesura.ModContent;
import com.daltario.tensura_minesura.ability.skill.intrinsic.nightmare.NightmareAspect;
import com.daltario.tensura_minesura.ability.skill.intrinsic.nightmare.NightmareData;
import com.daltario.tensura_minesura.ability.skill.intrinsic.nightmare.NightmareFlaw;
import com.daltario.tensura_minesura.core.ConfigSafety;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.DefaultRace;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;
import io.github.manasmods.tensura.storage.Alignment;

import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Only a holder for the nested race classes and the stats helper; the private constructor blocks
 * instances.
 */
public final class NightmareRaces {

	private NightmareRaces() {
	}

	/**
	 * Each getter reads the current config value through ConfigSafety.get on every call, so the
	 * view never stores numbers; size, attack speed, knockback resistance and swim speed return a
	 * fixed 0.0 because the Nightmare Tier has no such values.
	 */
	private static RaceConfig.Default stats(NightmareRacesConfig.Tier t) {
		ModConfigSpec spec = NightmareRacesConfig.SPEC;
		return new RaceConfig.Default() {
			@Override
			public double getMinAura() {
				return ConfigSafety.get(spec, t.minAura);
			}

			@Override
			public double getMaxAura() {
				return ConfigSafety.get(spec, t.maxAura);
			}

			@Override
			public double getMinMagicule() {
				return ConfigSafety.get(spec, t.minMagicule);
			}

			@Override
			public double getMaxMagicule() {
				return ConfigSafety.get(spec, t.maxMagicule);
			}

			@Override
			public double getSize() {
				return 0.0;
			}

			@Override
			public double getMaxHealth() {
				return ConfigSafety.get(spec, t.maxHealth);
			}

			@Override
			public double getMaxSpiritualHealth() {
				return ConfigSafety.get(spec, t.maxSpiritualHealth);
			}

			@Override
			public double getAttack() {
				return ConfigSafety.get(spec, t.attack);
			}

			@Override
			public double getAttackSpeed() {
				return 0.0;
			}

			@Override
			public double getKnockbackResistance() {
				return 0.0;
			}

			@Override
			public double getMovementSpeed() {
				return ConfigSafety.get(spec, t.movementSpeed);
			}

			@Override
			public double getSwimSpeed() {
				return 0.0;
			}
		};
	}

	/**
	 * All four races extend this and differ only in config tier and evolution links.
	 */
	public static abstract class NightmareRace extends DefaultRace {

		protected NightmareRace() {
			super(ManasRace.Difficulty.HARD);
			this.applyDefaultAttributeModifiers();
		}

		@Override
		public Alignment getAlignment() {
			return Alignment.DEFAULT;
		}

		@Override
		public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance instance, LivingEntity entity) {
			return List.of(ModContent.NIGHTMARE_SPELL.get());
		}

		@Override
		public void onRaceSet(ManasRaceInstance instance, LivingEntity living) {
			// Non-player entities get no roll and no message.
			if (!(living instanceof Player player)) return;
			// Runs before the reads below so they see rolled data.
			NightmareData.rollIfAbsent(player);
			int rank = NightmareData.rank(player);
			NightmareAspect aspect = NightmareData.getAspect(player);
			NightmareFlaw flaw = NightmareData.getFlaw(player);
			// If either value is missing, the method returns without sending anything.
			if (aspect == null || flaw == null) return;

			if (rank == 1) {
				player.sendSystemMessage(Component.literal("\u00a78[The Nightmare Spell] \u00a75..."));
				player.sendSystemMessage(Component.literal("\u00a7dYou survived the First Nightmare. You are a \u00a75Sleeper\u00a7d."));
				player.sendSystemMessage(Component.literal("\u00a77Your Aspect: \u00a7d").append(Component.translatable(aspect.nameKey())));
				player.sendSystemMessage(Component.literal("\u00a77Your Flaw: \u00a7c").append(Component.translatable(flaw.nameKey())));
			} else {
				player.sendSystemMessage(Component.literal("\u00a75\u2726 Your Soul Core ascends. Your Aspect grows stronger."));
			}
		}
	}

	// --- Sleeper ---
	public static class Sleeper extends NightmareRace {

		/**
		 * Built once when the class loads; it keeps the tier handles, not their values.
		 */
		private static final RaceConfig.Default CFG = stats(NightmareRacesConfig.SLEEPER);

		@Override
		public RaceConfig.Default getDefaultConfig() {
			return CFG;
		}

		/**
		 * Sleeper defines no evolution requirements of its own here, so that method is inherited
		 * from the base.
		 */
		@Override
		public ManasRace getDefaultEvolution(ManasRaceInstance i, LivingEntity e) {
			return ModContent.AWAKENED.get();
		}

		@Override
		public List<ManasRace> getNextEvolutions(ManasRaceInstance i, LivingEntity e) {
			return List.of(ModContent.AWAKENED.get());
		}
	}

	// --- Awakened ---
	public static class Awakened extends NightmareRace {

		private static final RaceConfig.Default CFG = stats(NightmareRacesConfig.AWAKENED);

		@Override
		public RaceConfig.Default getDefaultConfig() {
			return CFG;
		}

		@Override
		public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance i, LivingEntity e) {
			// The config describes this value as the cost of evolving from Sleeper into Awakened,
			// so each race carries the cost of reaching it; AWAKENED always has this handle,
			// because its tier is built with hasEpRequirement true.
			return Map.of(new EvolutionRequirement.EPRequirement(NightmareRacesConfig.AWAKENED.epRequirement.get()), 100F);
		}

		@Override
		public ManasRace getDefaultEvolution(ManasRaceInstance i, LivingEntity e) {
			return ModContent.MASTER_AWAKENED.get();
		}

		@Override
		public List<ManasRace> getNextEvolutions(ManasRaceInstance i, LivingEntity e) {
			return List.of(ModContent.MASTER_AWAKENED.get());
		}
	}

	// --- Master ---
	public static class Master extends NightmareRace {

		private static final RaceConfig.Default CFG = stats(NightmareRacesConfig.MASTER);

		@Override
		public RaceConfig.Default getDefaultConfig() {
			return CFG;
		}

		@Override
		public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance i, LivingEntity e) {
			return Map.of(new EvolutionRequirement.EPRequirement(NightmareRacesConfig.MASTER.epRequirement.get()), 100F);
		}

		@Override
		public ManasRace getDefaultEvolution(ManasRaceInstance i, LivingEntity e) {
			return ModContent.SAINT.get();
		}

		@Override
		public List<ManasRace> getNextEvolutions(ManasRaceInstance i, LivingEntity e) {
			return List.of(ModContent.SAINT.get());
		}
	}

	// --- Saint ---
	public static class Saint extends NightmareRace {

		private static final RaceConfig.Default CFG = stats(NightmareRacesConfig.SAINT);

		@Override
		public RaceConfig.Default getDefaultConfig() {
			return CFG;
		}

		@Override
		public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance i, LivingEntity e) {
			return Map.of(new EvolutionRequirement.EPRequirement(NightmareRacesConfig.SAINT.epRequirement.get()), 100F);
		}
	}

}
