/*
 * Builds the NeoForge config spec for the four Nightmare tiers and the drop chance of The
 * Nightmare item. Each tier gets its own section with aura, magicule, health, attack and movement
 * bounds, and every tier except Sleeper also gets an EP requirement key. SPEC is built last, after
 * all sections are popped.
 */
package com.daltario.tensura_minesura.race.nightmare;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * All stats and evolution requirements for the Nightmare races are configurable.
 */
public class NightmareRacesConfig {

	public static final ModConfigSpec SPEC;

	public static final Tier SLEEPER;
	public static final Tier AWAKENED;
	public static final Tier MASTER;
	public static final Tier SAINT;

	/**
	 * Stored under its own TheNightmareItem section, apart from the tiers.
	 */
	public static final ModConfigSpec.DoubleValue NIGHTMARE_ITEM_DROP_CHANCE;

	static {
		ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

		// Arguments after the name: whether an EP key exists, its comment, its default, min/max
		// aura, min/max magicule, max health, max spiritual health, attack, movement; Sleeper
		// passes false, null and 0, so it gets no EP key.
		SLEEPER = Tier.section(builder, "Sleeper", false, null, 0, 1000, 2500, 1000, 2500, 20.0, 30, 1.0, 0.01);
		AWAKENED = Tier.section(builder, "Awakened", true, "EP requirement to evolve from Sleeper into Awakened.", 50_000, 20_000, 40_000, 20_000, 40_000, 120.0, 150, 4.0, 0.01);
		MASTER = Tier.section(builder, "Master", true, "EP requirement to evolve from Awakened into Master.", 400_000, 150_000, 300_000, 150_000, 300_000, 500.0, 600, 10.0, 0.02);
		// The literal 20 for attack is an int that Java widens to the double parameter.
		SAINT = Tier.section(builder, "Saint", true, "EP requirement to evolve from Master into Saint. Despite Saint being terminal (no further evolution of its own), this value IS the real, functional cost -- confirmed via bytecode that the evolution screen reads it from the destination race.", 2_000_000, 1_000_000, 1_500_000, 1_000_000, 1_500_000, 1200.0, 2000, 20, 0.02);

		builder.push("TheNightmareItem");
		// Default 0.0000008 is 8 in ten million, about one drop per 1,250,000 applicable kills.
		NIGHTMARE_ITEM_DROP_CHANCE = builder.comment("Chance per applicable kill for The Nightmare item to drop (intentionally extremely rare).")
				.defineInRange("dropChance", 0.0000008, 0.0, 1.0);
		builder.pop();

		SPEC = builder.build();
	}

	public static final class Tier {
		/**
		 * Null when the tier has no EP key, which is the case for SLEEPER; NightmareRaces reads it
		 * only for AWAKENED, MASTER and SAINT.
		 */
		public final ModConfigSpec.IntValue epRequirement;
		public final ModConfigSpec.DoubleValue minAura;
		public final ModConfigSpec.DoubleValue maxAura;
		public final ModConfigSpec.DoubleValue minMagicule;
		public final ModConfigSpec.DoubleValue maxMagicule;
		public final ModConfigSpec.DoubleValue maxHealth;
		public final ModConfigSpec.DoubleValue maxSpiritualHealth;
		public final ModConfigSpec.DoubleValue attack;
		public final ModConfigSpec.DoubleValue movementSpeed;

		private Tier(ModConfigSpec.Builder b, boolean hasEpRequirement, String epComment, int epDefault, double minAuraD, double maxAuraD, double minMagiculeD, double maxMagiculeD, double maxHealthD, double maxShpD, double attackD, double moveD) {
			// When hasEpRequirement is false no key is defined, so epComment and epDefault go
			// unused and may be null and 0.
			this.epRequirement = hasEpRequirement ? b.comment(epComment).defineInRange("epRequirement", epDefault, 0, Integer.MAX_VALUE) : null;
			this.minAura = b.comment("Minimal aura.").defineInRange("minAura", minAuraD, 0.0, Double.MAX_VALUE);
			this.maxAura = b.comment("Maximum aura.").defineInRange("maxAura", maxAuraD, 0.0, Double.MAX_VALUE);
			this.minMagicule = b.comment("Minimal magicule.").defineInRange("minMagicule", minMagiculeD, 0.0, Double.MAX_VALUE);
			this.maxMagicule = b.comment("Maximum magicule.").defineInRange("maxMagicule", maxMagiculeD, 0.0, Double.MAX_VALUE);
			this.maxHealth = b.comment("Bonus Max Health.").defineInRange("maxHealth", maxHealthD, -1000.0, Double.MAX_VALUE);
			this.maxSpiritualHealth = b.comment("Bonus Max Spiritual Health.").defineInRange("maxSpiritualHealth", maxShpD, -1000.0, Double.MAX_VALUE);
			this.attack = b.comment("Bonus Attack Damage.").defineInRange("attack", attackD, -100.0, 1000.0);
			this.movementSpeed = b.comment("Bonus Movement Speed.").defineInRange("movementSpeed", moveD, -1.0, 10.0);
		}

		/**
		 * Pushes the section, defines the values, then pops, leaving the builder at the level it
		 * had on entry so the next tier is not nested.
		 */
		private static Tier section(ModConfigSpec.Builder b, String name, boolean hasEpRequirement, String epComment, int epDefault, double minAuraD, double maxAuraD, double minMagiculeD, double maxMagiculeD, double maxHealthD, double maxShpD, double attackD, double moveD) {
			b.push(name);
			Tier t = new Tier(b, hasEpRequirement, epComment, epDefault, minAuraD, maxAuraD, minMagiculeD, maxMagiculeD, maxHealthD, maxShpD, attackD, moveD);
			b.pop();
			return t;
		}
	}

}
