/*
 * Builds a NeoForge config spec with one on/off switch and four numeric tunables in an
 * EngravingNerf section, exposed as static handles that are read on each hit. The static block
 * fills every handle and then builds SPEC, so SPEC has to be registered as a mod config before any
 * handle's get() is called.
 */
package com.daltario.tensura_minesura.event;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Tunable nerfs for the Soul Eater, Barrier Piercing and Intangibility engravings
 * (see {@link EngravingNerfEvents}).
 *
 * <p>{@link #ENABLED} defaults true (nerfs active). Set it false to revert to the
 * base mod's original, stronger behaviour.
 */
public class EngravingNerfConfig {

    /**
     * The finished spec that must be registered; the value handles below are bound to it.
     */
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue ENABLED;

    /**
     * Allowed range is 0.0 to 10.0; at 0.5, a 10-damage hit adds 5 spiritual damage.
     */
    public static final ModConfigSpec.DoubleValue SOUL_EATER_SPIRITUAL_DAMAGE_PERCENT;

    /**
     * Allowed range is 0.0 to 1.0 per level; at level 2 and 0.1, each hit strips 0.2 more from the
     * barrier multiplier.
     */
    public static final ModConfigSpec.DoubleValue BARRIER_PIERCING_PERCENT_PER_LEVEL;

    /** Negative multiplier — vanilla Breach/Tensura armor_effectiveness convention. */
    public static final ModConfigSpec.DoubleValue BARRIER_PIERCING_ARMOR_REDUCTION_PER_LEVEL;

    /** Negative multiplier — vanilla Breach/Tensura armor_effectiveness convention. */
    public static final ModConfigSpec.DoubleValue INTANGIBILITY_ARMOR_REDUCTION;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // The push/pop pair puts every key below under an EngravingNerf section.
        builder.push("EngravingNerf");

        ENABLED = builder
                .comment("If false, all four numbers below are ignored and every engraving reverts to the",
                        "base mod's original, un-nerfed behaviour (Soul Eater 100%, Barrier Piercing 2 -40%",
                        "armor/20% barrier pierce, Intangibility -100% armor).")
                .define("enabled", true);

        SOUL_EATER_SPIRITUAL_DAMAGE_PERCENT = builder
                .comment("Bonus Spiritual HP damage Soul Eater deals per hit, as a fraction of the attack's",
                        "damage. Base mod default is 1.0 (100%, doubles your total damage). Nerfed default: 0.5.")
                .defineInRange("soulEaterSpiritualDamagePercent", 0.5, 0.0, 10.0);

        BARRIER_PIERCING_PERCENT_PER_LEVEL = builder
                .comment("Multilayer Barrier pierced per hit, per level of Barrier Piercing (max level 2).",
                        "Base mod default is 0.1/level (20% at level 2) -- left unchanged, only the armor-ignore",
                        "piece (below/EngravingArmorMixin) is nerfed for this engraving.")
                .defineInRange("barrierPiercingPercentPerLevel", 0.1, 0.0, 1.0);

        // Allowed range is -1.0 to 0.0; at level 2, the default -0.1 gives -0.2 armor
        // effectiveness.
        BARRIER_PIERCING_ARMOR_REDUCTION_PER_LEVEL = builder
                .comment("Armor-effectiveness reduction per level of Barrier Piercing (max level 2), same",
                        "mechanic vanilla's Breach enchantment uses. Base mod default is -0.2/level (-40% at",
                        "level 2). Nerfed default: -0.1 (-20% at level 2).")
                .defineInRange("barrierPiercingArmorReductionPerLevel", -0.1, -1.0, 0.0);

        // Allowed range is -1.0 to 0.0; -0.5 leaves armor at half effectiveness, while -1.0 makes
        // armor count for nothing.
        INTANGIBILITY_ARMOR_REDUCTION = builder
                .comment("Armor-effectiveness reduction from Intangibility. Base mod default is -1.0",
                        "(ignores ALL armor). Nerfed default: -0.5.")
                .defineInRange("intangibilityArmorReduction", -0.5, -1.0, 0.0);

        // The section has to be closed before build so the spec gets a balanced structure.
        builder.pop();
        SPEC = builder.build();
    }
}
