/*
 * Defines the catalog of chimera body mutations: each constant fixes its slot, a cost, a set of
 * stat modifiers collected through the private Builder, optional special tags and an optional
 * granted skill. The constructors copy the builder's values into public final fields, so a
 * constant is fixed once the enum is initialised. Static helpers give the free plain option per
 * slot and list a slot's options in declaration order. They also turn an untrusted name into a
 * constant that is guaranteed to belong to the requested slot.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.chimera;

import com.daltario.tensura_minesura.ModContent;

import io.github.Memoires.mysticism.registry.skill.IntrinsicMysticismSkills;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.registry.skill.IntrinsicSkills;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Every mutation option. "Plain" entries are the free default per slot. Mutations with a
 * {@code grantedSkill} also carry a skill.
 */
public enum ChimeraMutation {

    // ===== Head =====
    HEAD_PLAIN(ChimeraSlot.HEAD, 0, builder()),
    /**
     * Builder values that are never set stay 0.0, so here speedPct is 0.10, specials holds
     * NIGHT_VISION and every other modifier is zero.
     */
    HEAD_RAVEN(ChimeraSlot.HEAD, 1, builder().speed(0.10).special("NIGHT_VISION")),
    HEAD_SERPENT(ChimeraSlot.HEAD, 2, builder().atk(0.10).speed(-0.05)),
    HEAD_VAMPIRE(ChimeraSlot.HEAD, 3, builder().atk(-0.10).special("LIFESTEAL")),
    HEAD_CERBERUS(ChimeraSlot.HEAD, 4, builder().atk(0.10).size(0.40), IntrinsicSkills.DRAGON_EYE::get),
    HEAD_NIDHOGGR(ChimeraSlot.HEAD, 5, builder().size(0.20).special("REGEN7"), ModContent.DRACONIC_AWAKENING::get),

    // ===== Torso =====
    TORSO_PLAIN(ChimeraSlot.TORSO, 0, builder()),
    TORSO_VALKYRIE(ChimeraSlot.TORSO, 2, builder().size(-0.30).hp(-0.20).special("ELYTRA")),
    TORSO_LION(ChimeraSlot.TORSO, 3, builder().hp(0.10).size(0.20)),
    TORSO_YMIR(ChimeraSlot.TORSO, 4, builder().hp(0.20).size(2.0).speed(-0.10), IntrinsicSkills.GIANTIFICATION::get),
    // Berserker = OGRE_BERSERKER + HP/size
    TORSO_BERSERKER(ChimeraSlot.TORSO, 5, builder().hp(0.10).size(0.20), IntrinsicSkills.OGRE_BERSERKER::get),
    // Jormungandr = POISON_TRANSFORM (HP/size body)
    TORSO_JORMUNGANDR(ChimeraSlot.TORSO, 5, builder().hp(0.30).size(1.5),
            IntrinsicMysticismSkills.POISON_TRANSFORM::get),

    // ===== Arms =====
    ARMS_PLAIN(ChimeraSlot.ARMS, 0, builder()),
    ARMS_APE(ChimeraSlot.ARMS, 1, builder().size(-0.15).atk(-0.10)),
    ARMS_STONE_GIANT(ChimeraSlot.ARMS, 2, builder().atk(0.15).reach(1.0).hp(-0.07)),
    ARMS_DRAUGR(ChimeraSlot.ARMS, 3, builder().atk(0.15).speed(-0.15).special("LIFESTEAL")),
    ARMS_MINOTAUR(ChimeraSlot.ARMS, 4, builder().atk(0.20).size(0.50).atkSpd(-0.10),
            IntrinsicMysticismSkills.EXOSKELETON::get),
    // Dwarven = +atk and armor with BODY_ARMOR; Hecatoncheires = TITANIFICATION
    ARMS_DWARVEN(ChimeraSlot.ARMS, 5, builder().atk(0.10).armorPct(0.15), IntrinsicSkills.BODY_ARMOR::get),
    ARMS_HECATONCHEIRES(ChimeraSlot.ARMS, 5, builder().atk(0.30).size(1.0), IntrinsicSkills.TITANIFICATION::get),

    // ===== Legs =====
    LEGS_PLAIN(ChimeraSlot.LEGS, 0, builder()),
    LEGS_FROG(ChimeraSlot.LEGS, 1, builder().jump(1.0).safeFall(100).armorPct(-0.05)),
    LEGS_SLEIPNIR(ChimeraSlot.LEGS, 3, builder().speed(0.50).step(1.0).hp(-0.05)),
    LEGS_JOTUNN(ChimeraSlot.LEGS, 3, builder().kbRes(0.80).speed(-0.15)),
    // Fenrir grants BEAST_TRANSFORMATION + speed/step/size; Merfolk grants the water blessing
    LEGS_FENRIR(ChimeraSlot.LEGS, 5, builder().size(0.30).speed(0.50).step(1.0), IntrinsicSkills.BEAST_TRANSFORMATION::get),
    LEGS_MERFOLK(ChimeraSlot.LEGS, 5, builder().speed(0.20).armorPct(0.10), ModContent.MERFOLK_WATER_BLESSING::get);

    public final ChimeraSlot slot;
    public final int cost;
    /**
     * Values are stored exactly as passed to the builder, negatives included, as in HEAD_SERPENT
     * with atkPct 0.10 and speedPct -0.05.
     */
    public final double hpPct, atkPct, atkSpeedPct, speedPct, jumpPct, armorPct, size, reach, kbRes, step, safeFall;
    public final List<String> specials;
    /**
     * Null when the three-argument constructor is used; otherwise the skill's get() runs only when
     * the supplier is called, not while the enum is built.
     */
    public final Supplier<ManasSkill> grantedSkill; // nullable

    /**
     * Delegates with no granted skill, the form used by the plain and stat-only mutations.
     */
    ChimeraMutation(ChimeraSlot slot, int cost, Builder b) { this(slot, cost, b, null); }

    ChimeraMutation(ChimeraSlot slot, int cost, Builder b, Supplier<ManasSkill> granted) {
        this.slot = slot;
        this.cost = cost;
        this.hpPct = b.hpPct; this.atkPct = b.atkPct; this.atkSpeedPct = b.atkSpeedPct;
        this.speedPct = b.speedPct; this.jumpPct = b.jumpPct; this.armorPct = b.armorPct;
        this.size = b.size; this.reach = b.reach; this.kbRes = b.kbRes; this.step = b.step; this.safeFall = b.safeFall;
        // List.copyOf gives an unmodifiable list, so this public field can't be altered through a
        // constant.
        this.specials = List.copyOf(b.specials);
        this.grantedSkill = granted;
    }

    /** Lang key for the display name: {@code tensura_minesura.chimera.mutation.<lowerName>}. */
    public String nameKey() {
        // For example HEAD_RAVEN yields tensura_minesura.chimera.mutation.head_raven.
        return "tensura_minesura.chimera.mutation." + name().toLowerCase();
    }

    /** The free default for a slot. */
    public static ChimeraMutation plainFor(ChimeraSlot slot) {
        // The switch expression has no default, so adding a ChimeraSlot constant without a case
        // here stops compilation.
        return switch (slot) {
            case HEAD -> HEAD_PLAIN; case TORSO -> TORSO_PLAIN; case ARMS -> ARMS_PLAIN; case LEGS -> LEGS_PLAIN; };
    }

    /** All options that belong to a slot. */
    public static List<ChimeraMutation> optionsFor(ChimeraSlot slot) {
        List<ChimeraMutation> out = new ArrayList<>();
        // Scans values() in declaration order, so each slot's list starts with its plain entry and
        // keeps the order written above; entries with equal costs, such as the two cost-5 torsos,
        // both stay.
        for (ChimeraMutation m : values()) if (m.slot == slot) out.add(m);
        return out;
    }

    /** Resolve by name, falling back to the slot plain. Safe for client-supplied strings. */
    public static ChimeraMutation byNameOrPlain(String name, ChimeraSlot slot) {
        // A null or unknown name makes valueOf throw, which is caught; a valid name from another
        // slot is also refused, so HEAD_RAVEN asked for ARMS gives ARMS_PLAIN.
        try {
            ChimeraMutation m = ChimeraMutation.valueOf(name);
            if (m.slot == slot) return m;
        } catch (Exception ignored) {
        }
        return plainFor(slot);
    }

    private static Builder builder() { return new Builder(); }

    /**
     * Collects one mutation's values before construction; each setter overwrites its field so the
     * last call wins, while special appends and keeps duplicates.
     */
    private static final class Builder {
        double hpPct, atkPct, atkSpeedPct, speedPct, jumpPct, armorPct, size, reach, kbRes, step, safeFall;
        final List<String> specials = new ArrayList<>();

        Builder hp(double v) { hpPct = v; return this; }
        Builder atk(double v) { atkPct = v; return this; }
        Builder atkSpd(double v) { atkSpeedPct = v; return this; }
        Builder speed(double v) { speedPct = v; return this; }
        Builder jump(double v) { jumpPct = v; return this; }
        Builder armorPct(double v) { armorPct = v; return this; }
        Builder size(double v) { size = v; return this; }
        Builder reach(double v) { reach = v; return this; }
        Builder kbRes(double v) { kbRes = v; return this; }
        Builder step(double v) { step = v; return this; }
        Builder safeFall(double v) { safeFall = v; return this; }
        Builder special(String... s) { for (String x : s) specials.add(x); return this; }
    }
}
