/*
 * Builds one ModConfigSpec when the class initialises, holding a ForgebornDwarf section and an
 * AnvilbornDwarf section. Each section is a Tier of value handles for EP, aura and magicule
 * bounds, and stat bonuses. The static block must create both sections before build() seals the
 * spec, and the race classes read these handles later. Tier.section wraps each Tier in push and
 * pop so the same keys can repeat in each section.
 */
package com.daltario.tensura_minesura.race.anvilborn;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Configuration for the two Anvilborn-line races, one section per tier.
 */
public class AnvilbornRacesConfig {

	public static final ModConfigSpec SPEC;

	public static final Tier FORGEBORN_DWARF;
	public static final Tier ANVILBORN_DWARF;

	static {
		ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
		// Arguments map in order to epRequirement, minAura, maxAura, minMagicule, maxMagicule,
		// maxHealth, maxSpiritualHealth, attack, attackSpeed, knockbackResistance, movementSpeed
		// and swimSpeed. For this tier, attack is 3.25 and swimSpeed is 0.39.
		FORGEBORN_DWARF = Tier.section(builder, "ForgebornDwarf",
				"EP requirement to evolve into Forgeborn Dwarf -- effectively unused, since this tier is entered by eating "
						+ "Khorun's Ember as an Enlightened Dwarf, not through race evolution.",
				2000000, 416000, 520000, 416000, 520000, 676, 4082, 3.25, 0.52, 0.39, 0.039, 0.39);
		ANVILBORN_DWARF = Tier.section(builder, "AnvilbornDwarf",
				"EP requirement to evolve from Forgeborn Dwarf into Anvilborn Dwarf. Despite Anvilborn being terminal (no "
						+ "further evolution of its own), this value IS the real, functional cost -- confirmed via bytecode "
						+ "that the evolution screen reads it from the destination race.",
				1500000, 1040000, 1300000, 1040000, 1300000, 1352, 7982, 4.55, 0.65, 0.52, 0.104, 1.04);
		// Built after both sections so that every define call is part of the finished spec.
		SPEC = builder.build();
	}

	public static final class Tier {
		public final ModConfigSpec.IntValue epRequirement;

		public final ModConfigSpec.DoubleValue minAura;
		public final ModConfigSpec.DoubleValue maxAura;
		public final ModConfigSpec.DoubleValue minMagicule;
		public final ModConfigSpec.DoubleValue maxMagicule;

		public final ModConfigSpec.DoubleValue maxHealth;
		public final ModConfigSpec.DoubleValue maxSpiritualHealth;
		public final ModConfigSpec.DoubleValue attack;
		public final ModConfigSpec.DoubleValue attackSpeed;
		public final ModConfigSpec.DoubleValue knockbackResistance;
		public final ModConfigSpec.DoubleValue movementSpeed;
		public final ModConfigSpec.DoubleValue swimSpeed;

		private Tier(ModConfigSpec.Builder b, String epComment, int epDefault,
				double minAuraD, double maxAuraD, double minMagiculeD, double maxMagiculeD,
				double maxHealthD, double maxShpD, double attackD, double attackSpeedD,
				double knockbackD, double moveD, double swimD) {
			// EP is an int in the range 0 to Integer.MAX_VALUE; the remaining values are doubles,
			// each with its own bounds.
			this.epRequirement = b.comment(epComment).defineInRange("epRequirement", epDefault, 0, Integer.MAX_VALUE);

			// Aura and magicule bounds only have a floor of zero, and nothing here keeps the
			// minimum below the maximum.
			this.minAura = b.comment("Minimal aura.").defineInRange("minAura", minAuraD, 0d, Double.MAX_VALUE);
			this.maxAura = b.comment("Maximum aura.").defineInRange("maxAura", maxAuraD, 0d, Double.MAX_VALUE);
			this.minMagicule = b.comment("Minimal magicule.").defineInRange("minMagicule", minMagiculeD, 0d, Double.MAX_VALUE);
			this.maxMagicule = b.comment("Maximum magicule.").defineInRange("maxMagicule", maxMagiculeD, 0d, Double.MAX_VALUE);

			// Bonus stats use bounded ranges, so a file value such as knockbackResistance 1.5
			// falls outside -1 to 1 and fails the spec's validation.
			this.maxHealth = b.comment("Bonus Max Health.").defineInRange("maxHealth", maxHealthD, -1000d, Double.MAX_VALUE);
			this.maxSpiritualHealth = b.comment("Bonus Max Spiritual Health.").defineInRange("maxSpiritualHealth", maxShpD, -1000d, Double.MAX_VALUE);
			this.attack = b.comment("Bonus Attack Damage.").defineInRange("attack", attackD, -100d, 1000d);
			this.attackSpeed = b.comment("Bonus Attack Speed.").defineInRange("attackSpeed", attackSpeedD, -10d, 10d);
			this.knockbackResistance = b.comment("Bonus Knockback Resistance.").defineInRange("knockbackResistance", knockbackD, -1d, 1d);
			this.movementSpeed = b.comment("Bonus Movement Speed.").defineInRange("movementSpeed", moveD, -1d, 10d);
			this.swimSpeed = b.comment("Bonus Swimming Speed Multiplier.").defineInRange("swimSpeed", swimD, -1d, 10d);
		}

		private static Tier section(ModConfigSpec.Builder b, String name, String epComment, int epDefault,
				double minAuraD, double maxAuraD, double minMagiculeD, double maxMagiculeD,
				double maxHealthD, double maxShpD, double attackD, double attackSpeedD,
				double knockbackD, double moveD, double swimD) {
			// push opens a section named after the tier, so keys like epRequirement become
			// ForgebornDwarf.epRequirement. pop must follow so that the next tier starts at the
			// root.
			b.push(name);
			Tier t = new Tier(b, epComment, epDefault, minAuraD, maxAuraD, minMagiculeD, maxMagiculeD,
					maxHealthD, maxShpD, attackD, attackSpeedD, knockbackD, moveD, swimD);
			b.pop();
			return t;
		}
	}
}
