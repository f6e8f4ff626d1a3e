/*
 * Builds one NeoForge config spec holding the stat bounds for four Majin race tiers, the EP and
 * item counts needed to evolve between them, and timing and damage settings for the race traits.
 * Everything is defined in a single static block: the four tiers first, each under its own named
 * section through Tier.section, then one section per evolution requirement, then a Traits section,
 * and SPEC is built last. The public fields are value handles shared by whatever reads them, with
 * each key's range enforced by the spec.
 */
package com.daltario.tensura_minesura.race.majin;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * All stats and evolution requirements for the Majin races are configurable.
 */
public class MajinRacesConfig {

	/**
	 * Assigned last in the static block, so it contains every value defined above; a value defined
	 * after build would not be part of it.
	 */
	public static final ModConfigSpec SPEC;

	/**
	 * One handle group per race, each stored under its own section named after the race.
	 */
	public static final Tier JIANGSHI;
	public static final Tier AOYIN;
	public static final Tier WENDIGO;
	public static final Tier WECHUGE;

	/**
	 * The requirement sections reuse keys such as epRequirement and rottenFleshCount; push gives
	 * each section its own path, so these keys do not collide.
	 */
	public static final ModConfigSpec.IntValue AOYIN_EP_REQUIREMENT;
	public static final ModConfigSpec.IntValue AOYIN_ROTTEN_FLESH_COUNT;
	public static final ModConfigSpec.IntValue WENDIGO_EP_REQUIREMENT;
	public static final ModConfigSpec.IntValue WENDIGO_BEEF_COUNT;
	public static final ModConfigSpec.IntValue WENDIGO_ROTTEN_FLESH_COUNT;
	public static final ModConfigSpec.IntValue WECHUGE_EP_REQUIREMENT;
	public static final ModConfigSpec.IntValue WECHUGE_BEEF_COUNT;
	public static final ModConfigSpec.IntValue WECHUGE_ROTTEN_FLESH_COUNT;
	public static final ModConfigSpec.IntValue WECHUGE_SPIDER_EYE_COUNT;

	/**
	 * Default 20 * 2 = 40 ticks, which is 2 seconds at Minecraft's 20 ticks per second; the lower
	 * bound of 1 rules out a zero interval.
	 */
	public static final ModConfigSpec.IntValue HUNGER_REFRESH_INTERVAL_TICKS;

	/**
	 * Default 11 * 20 = 220 ticks, 11 seconds, several times the default 40-tick refresh interval.
	 */
	public static final ModConfigSpec.IntValue HUNGER_DURATION_TICKS;

	public static final ModConfigSpec.IntValue SUN_DEBUFF_DURATION_TICKS;

	/**
	 * The lower bound of 1.0 means this setting can only keep or raise incoming holy damage, never
	 * reduce it.
	 */
	public static final ModConfigSpec.DoubleValue HOLY_DAMAGE_MULTIPLIER;

	static {
		ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

		// Arguments follow section's order: min/max aura, min/max magicule, size, max health, max
		// spiritual health, attack, attack speed, knockback resistance, movement speed, swim
		// speed; for Jiangshi that is aura and magicule 36000–40000, size 0.4, health 50,
		// spiritual health 150, attack 3.0, knockback 0.1, movement 0.0.
		JIANGSHI = Tier.section(builder, "JiangshiRace", 36000, 40000, 36000, 40000, 0.4, 50, 150, 3.0, 0, 0.1, 0.0, 0.0);
		// From Aoyin on, health, spiritual health, knockback and movement grow per tier, while
		// size 0.4, attack 3.0, attack speed 0 and swim speed 0 stay the same in all four.
		AOYIN = Tier.section(builder, "AoyinRace", 95000, 100000, 95000, 100000, 0.4, 250, 1000, 3.0, 0.0, 0.3, 0.05, 0.0);
		WENDIGO = Tier.section(builder, "WendigoRace", 380000, 400000, 380000, 400000, 0.4, 600, 3000, 3.0, 0.0, 0.5, 0.1, 0.0);
		// Underscores are Java digit separators: 1_450_000 is 1450000.
		WECHUGE = Tier.section(builder, "WechugeRace", 1_450_000, 1_500_000, 1_450_000, 1_500_000, 0.4, 1100, 7200, 3.0, 0.0, 0.75, 0.15, 0.0);

		// Each push is paired with a pop before the next push; a missing pop would nest the
		// following sections inside this one.
		builder.push("AoyinRequirement");
		// Range 0 to Integer.MAX_VALUE; a file value outside it fails the spec's range check.
		AOYIN_EP_REQUIREMENT = builder.comment("EP requirement to evolve from Jiangshi into Aoyin.")
				.defineInRange("epRequirement", 100_000, 0, Integer.MAX_VALUE);
		AOYIN_ROTTEN_FLESH_COUNT = builder.comment("Rotten Flesh to consume to evolve from Jiangshi into Aoyin.")
				.defineInRange("rottenFleshCount", 200, 0, Integer.MAX_VALUE);
		builder.pop();

		builder.push("WendigoRequirement");
		WENDIGO_EP_REQUIREMENT = builder.comment("EP requirement to evolve from Aoyin into Wendigo.")
				.defineInRange("epRequirement", 400_000, 0, Integer.MAX_VALUE);
		WENDIGO_BEEF_COUNT = builder.comment("Beef to consume to evolve from Aoyin into Wendigo.")
				.defineInRange("beefCount", 250, 0, Integer.MAX_VALUE);
		WENDIGO_ROTTEN_FLESH_COUNT = builder.comment("Rotten Flesh to consume to evolve from Aoyin into Wendigo.")
				.defineInRange("rottenFleshCount", 250, 0, Integer.MAX_VALUE);
		builder.pop();

		builder.push("WechugeRequirement");
		WECHUGE_EP_REQUIREMENT = builder.comment("EP requirement to evolve from Wendigo into Wechuge.")
				.defineInRange("epRequirement", 1_500_000, 0, Integer.MAX_VALUE);
		WECHUGE_BEEF_COUNT = builder.comment("Beef to consume to evolve from Wendigo into Wechuge.")
				.defineInRange("beefCount", 500, 0, Integer.MAX_VALUE);
		WECHUGE_ROTTEN_FLESH_COUNT = builder.comment("Rotten Flesh to consume to evolve from Wendigo into Wechuge.")
				.defineInRange("rottenFleshCount", 500, 0, Integer.MAX_VALUE);
		WECHUGE_SPIDER_EYE_COUNT = builder.comment("Spider Eyes to consume to evolve from Wendigo into Wechuge.")
				.defineInRange("spiderEyeCount", 200, 0, Integer.MAX_VALUE);
		builder.pop();

		// Trait values share one section and all tick settings use the same 1 to 72000 range.
		builder.push("Traits");
		HUNGER_REFRESH_INTERVAL_TICKS = builder.comment("How often (in ticks) the permanent Hunger effect is refreshed.")
				.defineInRange("hungerRefreshIntervalTicks", 20 * 2, 1, 72_000);
		HUNGER_DURATION_TICKS = builder.comment("Duration in tick applied each Hunger refresh.")
				.defineInRange("hungerDurationTicks", 11 * 20, 1, 72_000);
		SUN_DEBUFF_DURATION_TICKS = builder.comment("Duration in tick of the Weakness/Mining Fatigue/Slowness debuffs applied under direct sunlight.")
				.defineInRange("sunDebuffDurationTicks", 3 * 20, 1, 72_000);
		HOLY_DAMAGE_MULTIPLIER = builder.comment("Damage multiplier applied to incoming holy/light damage.")
				.defineInRange("holyDamageMultiplier", 4.0, 1.0, 100.0);
		builder.pop();

		SPEC = builder.build();
	}

	/**
	 * Twelve double handles per race, defined under whatever section is pushed when the
	 * constructor runs.
	 */
	public static final class Tier {
		public final ModConfigSpec.DoubleValue minAura;
		public final ModConfigSpec.DoubleValue maxAura;
		public final ModConfigSpec.DoubleValue minMagicule;
		public final ModConfigSpec.DoubleValue maxMagicule;
		public final ModConfigSpec.DoubleValue size;
		public final ModConfigSpec.DoubleValue maxHealth;
		public final ModConfigSpec.DoubleValue maxSpiritualHealth;
		public final ModConfigSpec.DoubleValue attack;
		public final ModConfigSpec.DoubleValue attackSpeed;
		public final ModConfigSpec.DoubleValue knockbackResistance;
		public final ModConfigSpec.DoubleValue movementSpeed;
		public final ModConfigSpec.DoubleValue swimSpeed;

		/**
		 * Call this only while the builder is inside the race's section, as section does; the
		 * order of the define calls fixes the key order in that section.
		 */
		private Tier(ModConfigSpec.Builder b, double minAuraD, double maxAuraD, double minMagiculeD, double maxMagiculeD, double sizeD, double maxHealthD, double maxShpD, double attackD, double attackSpeedD, double knockbackD, double moveD, double swimD) {
			this.minAura = b.comment("Minimal aura.").defineInRange("minAura", minAuraD, 0.0, Double.MAX_VALUE);
			this.maxAura = b.comment("Maximum aura.").defineInRange("maxAura", maxAuraD, 0.0, Double.MAX_VALUE);
			this.minMagicule = b.comment("Minimal magicule.").defineInRange("minMagicule", minMagiculeD, 0.0, Double.MAX_VALUE);
			this.maxMagicule = b.comment("Maximum magicule.").defineInRange("maxMagicule", maxMagiculeD, 0.0, Double.MAX_VALUE);
			// Size, attack, attack speed and the speed settings have both a lower and an upper
			// bound, while the aura, magicule and health bounds have no practical upper limit
			// (Double.MAX_VALUE).
			this.size = b.comment("Bonus Size.").defineInRange("size", sizeD, -10.0, 100.0);
			this.maxHealth = b.comment("Bonus Max Health.").defineInRange("maxHealth", maxHealthD, -1000.0, Double.MAX_VALUE);
			this.maxSpiritualHealth = b.comment("Bonus Max Spiritual Health.").defineInRange("maxSpiritualHealth", maxShpD, -1000.0, Double.MAX_VALUE);
			this.attack = b.comment("Bonus Attack Damage.").defineInRange("attack", attackD, -100.0, 1000.0);
			this.attackSpeed = b.comment("Bonus Attack Speed.").defineInRange("attackSpeed", attackSpeedD, -10.0, 10.0);
			this.knockbackResistance = b.comment("Bonus Knockback Resistance.").defineInRange("knockbackResistance", knockbackD, -1.0, 1.0);
			this.movementSpeed = b.comment("Bonus Movement Speed.").defineInRange("movementSpeed", moveD, -1.0, 10.0);
			this.swimSpeed = b.comment("Bonus Swimming Speed Multiplier.").defineInRange("swimSpeed", swimD, -1.0, 10.0);
		}

		/**
		 * Leaves the builder at the same nesting level it had on entry, so the next tier or
		 * section is not nested under this race.
		 */
		private static Tier section(ModConfigSpec.Builder b, String name, double minAuraD, double maxAuraD, double minMagiculeD, double maxMagiculeD, double sizeD, double maxHealthD, double maxShpD, double attackD, double attackSpeedD, double knockbackD, double moveD, double swimD) {
			b.push(name);
			Tier t = new Tier(b, minAuraD, maxAuraD, minMagiculeD, maxMagiculeD, sizeD, maxHealthD, maxShpD, attackD, attackSpeedD, knockbackD, moveD, swimD);
			b.pop();
			return t;
		}
	}

}
