/*
 * Defines two dwarf races linked one way, with Forgeborn evolving only into Anvilborn. Each race's
 * stats come from anvilbornStats, which wraps one tier of AnvilbornRacesConfig so that every
 * getter reads through ConfigSafety.get at call time. Evolution EP is likewise read from the tier
 * each time the requirement map is built. Both races add DIVINE_FORGE to their intrinsic skills,
 * and Forgeborn also teaches it to a player when the race is set.
 */
package com.daltario.tensura_minesura.race.anvilborn;

import com.daltario.tensura_minesura.ModContent;
import com.daltario.tensura_minesura.core.ConfigSafety;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.DefaultRace;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Anvilborn-line dwarf races: Forgeborn Dwarf and its terminal evolution, Anvilborn Dwarf.
 */
public final class AnvilbornRaces {

	/**
	 * Private constructor: the class only groups the nested races and the shared helper.
	 */
	private AnvilbornRaces() {
	}

	/** Entered by eating Khorun's Ember as an Enlightened Dwarf, not by leveling. */
	public static class ForgebornDwarf extends DefaultRace {

		/**
		 * Built when this class initialises, which also initialises AnvilbornRacesConfig. The
		 * object holds the tier, not its values, so each getter reads the tier anew.
		 */
		private static final RaceConfig.Default CFG = anvilbornStats(AnvilbornRacesConfig.FORGEBORN_DWARF);

		public ForgebornDwarf() {
			super(Difficulty.HARD);
			this.applyDefaultAttributeModifiers();
		}

		@Override
		public RaceConfig.Default getDefaultConfig() {
			return CFG;
		}

		@Override
		public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
			// Holds a single EP requirement with weight 100, whose threshold is the Forgeborn
			// tier's epRequirement read at call time. Map.of yields an immutable map.
			return Map.of(
					new EvolutionRequirement.EPRequirement(AnvilbornRacesConfig.FORGEBORN_DWARF.epRequirement.get()), 100f);
		}

		@Override
		public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
			// Both evolution methods name Anvilborn, which makes it the default and the only
			// listed next race.
			return ModContent.ANVILBORN_DWARF.get();
		}

		@Override
		public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
			return List.of(ModContent.ANVILBORN_DWARF.get());
		}

		@Override
		public void onRaceSet(ManasRaceInstance instance, LivingEntity living) {
			// Only players learn the skill here; other living entities get the race without it.
			if (living instanceof Player player) {
				try {
					// Any exception from learning the skill is caught and dropped, so setting the
					// race goes on either way.
					SkillHelper.learnSkill(player, ModContent.DIVINE_FORGE.get());
				} catch (Exception ignored) {
				}
			}
		}

		@Override
		public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance instance, LivingEntity entity) {
			// Copies the inherited list into a new ArrayList so the add never touches the list
			// super returned. There is no duplicate check, so a base list already holding
			// DIVINE_FORGE would list it twice.
			var skills = new ArrayList<>(super.getIntrinsicSkills(instance, entity));
			skills.add(ModContent.DIVINE_FORGE.get());
			return skills;
		}
	}

	/** Terminal dwarf tier of the Anvilborn line. */
	public static class AnvilbornDwarf extends DefaultRace {

		private static final RaceConfig.Default CFG = anvilbornStats(AnvilbornRacesConfig.ANVILBORN_DWARF);

		public AnvilbornDwarf() {
			super(Difficulty.EXTREME);
			this.applyDefaultAttributeModifiers();
		}

		@Override
		public RaceConfig.Default getDefaultConfig() {
			return CFG;
		}

		@Override
		public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
			// Reads the Anvilborn tier's epRequirement, not Forgeborn's, each time the requirement
			// map is built.
			return Map.of(
					new EvolutionRequirement.EPRequirement(AnvilbornRacesConfig.ANVILBORN_DWARF.epRequirement.get()), 100f);
		}

		@Override
		public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance instance, LivingEntity entity) {
			var skills = new ArrayList<>(super.getIntrinsicSkills(instance, entity));
			skills.add(ModContent.DIVINE_FORGE.get());
			return skills;
		}
	}

	/** Shared stat config for the Anvilborn-line races, read from the given tier's config values. */
	private static RaceConfig.Default anvilbornStats(AnvilbornRacesConfig.Tier t) {
		// Every stat getter below pairs this spec with one value handle of tier t. Only getSize is
		// fixed, at -0.2 for both tiers, rather than read from config.
		final ModConfigSpec spec = AnvilbornRacesConfig.SPEC;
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
				return -0.2D;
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
				return ConfigSafety.get(spec, t.attackSpeed);
			}

			@Override
			public double getKnockbackResistance() {
				return ConfigSafety.get(spec, t.knockbackResistance);
			}

			@Override
			public double getMovementSpeed() {
				return ConfigSafety.get(spec, t.movementSpeed);
			}

			@Override
			public double getSwimSpeed() {
				return ConfigSafety.get(spec, t.swimSpeed);
			}
		};
	}
}
