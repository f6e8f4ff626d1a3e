/*
 * Describes every body-part option a chimera can pick, with its slot, its body-point cost and its
 * stat changes, and looks up options by slot or by name. Each constant is built from a fluent
 * Builder whose values are copied into public final fields, so the enum itself is immutable. The
 * plain part of each slot has cost 0 and no stat changes. The screen and the skill both rely on
 * optionsFor and byNameOrPlain to turn names sent over the network back into constants. The lookup
 * always falls back to the plain part of the slot being asked for.
 */
package com.daltario.tensura_minesura.skill.intrinsic.chimera;

import java.util.ArrayList;
import java.util.List;

/**
 * One application for a body slot. Cost 0 = the slot's plain humanoid part.
 */
public enum ChimeraMutation {

    // ---- HEAD ----
    HEAD_PLAIN(ChimeraSlot.HEAD, 0, b()),
    /**
     * Any stat not set on the builder keeps the Java default of 0.0, and specials stays empty, so
     * a constant only differs from plain in the values it names.
     */
    HEAD_ANT(ChimeraSlot.HEAD, 1, b().size(-0.15).armorPct(0.10).hp(-0.05)),
    HEAD_OWL(ChimeraSlot.HEAD, 1, b().speed(0.10).special("NIGHT_VISION")),
    HEAD_CROCODILE(ChimeraSlot.HEAD, 2, b().atk(0.10).speed(-0.05)),
    HEAD_BAT(ChimeraSlot.HEAD, 3, b().atk(-0.10).special("LIFESTEAL")),
    HEAD_CERBERUS(ChimeraSlot.HEAD, 4, b().atk(0.10).size(0.40)),
    HEAD_HYDRA(ChimeraSlot.HEAD, 5, b().size(0.20).special("REGEN7")),
    // ---- TORSO ----
    TORSO_PLAIN(ChimeraSlot.TORSO, 0, b()),
    TORSO_FLYING_SQUIRREL(ChimeraSlot.TORSO, 2, b().size(-0.30).hp(-0.20).special("ELYTRA")),
    TORSO_LION(ChimeraSlot.TORSO, 3, b().hp(0.10).size(0.20)),
    TORSO_BEE(ChimeraSlot.TORSO, 3, b().size(-0.30).hp(-0.30).special("CREATIVE_FLIGHT")),
    TORSO_ARMADILLO(ChimeraSlot.TORSO, 4, b().size(-0.50).armorPct(0.25).speed(-0.10)),
    TORSO_ELEPHANT(ChimeraSlot.TORSO, 4, b().hp(0.20).size(2.0).speed(-0.10)),
    TORSO_DRAGON(ChimeraSlot.TORSO, 5, b().hp(0.30).size(3.0).special("ELYTRA")),
    // ---- ARMS ----
    ARMS_PLAIN(ChimeraSlot.ARMS, 0, b()),
    ARMS_MONKEY(ChimeraSlot.ARMS, 1, b().size(-0.15).atk(-0.10)),
    ARMS_MANTIS(ChimeraSlot.ARMS, 2, b().atk(0.15).reach(1.0).hp(-0.07)),
    ARMS_GORILLA(ChimeraSlot.ARMS, 2, b().atk(0.15).speed(-0.15)),
    ARMS_KANGAROO(ChimeraSlot.ARMS, 3, b().atk(0.10).atkSpd(0.20)),
    ARMS_MINOTAUR(ChimeraSlot.ARMS, 4, b().atk(0.20).size(0.50).atkSpd(-0.10)),
    ARMS_HECATONCHEIRES(ChimeraSlot.ARMS, 5, b().atk(0.30).size(1.00)),
    // ---- LEGS ----
    LEGS_PLAIN(ChimeraSlot.LEGS, 0, b()),
    LEGS_FROG(ChimeraSlot.LEGS, 1, b().jump(1.0).safeFall(100).armorPct(-0.05)),
    LEGS_BEAST(ChimeraSlot.LEGS, 2, b().speed(0.50).step(1.0).hp(-0.05)),
    LEGS_ELEPHANT(ChimeraSlot.LEGS, 3, b().kbRes(0.80).speed(-0.15)),
    LEGS_BEETLE(ChimeraSlot.LEGS, 3, b().armorPct(0.10).size(-0.25).hp(-0.05)),
    LEGS_GOLEM(ChimeraSlot.LEGS, 4, b().size(0.50).hp(0.10).speed(-0.10)),
    LEGS_FENRIR(ChimeraSlot.LEGS, 5, b().size(0.30).speed(0.50).step(1.0));

    /** Target slot. */
    public final ChimeraSlot slot;
    /** Body-point cost. */
    public final int cost;
    // immediate fractions / absolute amounts
    public final double hpPct, atkPct, atkSpeedPct, speedPct, jumpPct, armorPct;
    /**
     * The part-by-part values are copied straight from the builder, and each can be negative;
     * HEAD_ANT, for example, has a size of -0.15 and an hpPct of -0.05.
     */
    public final double size, reach, kbRes, step, safeFall;
    /** Special-effect keys. */
    public final List<String> specials;

    /**
     * Plain fields are copied one by one, while specials goes through List.copyOf, which returns
     * an unmodifiable list so callers cannot add keys to a shared constant.
     */
    ChimeraMutation(ChimeraSlot slot, int cost, Builder b) {
        this.slot = slot;
        this.cost = cost;
        this.hpPct = b.hpPct;
        this.atkPct = b.atkPct;
        this.atkSpeedPct = b.atkSpeedPct;
        this.speedPct = b.speedPct;
        this.jumpPct = b.jumpPct;
        this.armorPct = b.armorPct;
        this.size = b.size;
        this.reach = b.reach;
        this.kbRes = b.kbRes;
        this.step = b.step;
        this.safeFall = b.safeFall;
        this.specials = List.copyOf(b.specials);
    }

    /** Lang key for this mutation's name. */
    public String nameKey() {
        // The key is built from the lowercased constant name, so HEAD_ANT gives
        // "tensura_minesura.chimera.mutation.head_ant".
        return "tensura_minesura.chimera.mutation." + this.name().toLowerCase();
    }

    /** The plain/free part for a slot. */
    public static ChimeraMutation plainFor(ChimeraSlot slot) {
        // This switch expression has no default, so adding a ChimeraSlot constant without a case
        // here is a compile error.
        return switch (slot) {
            case HEAD -> HEAD_PLAIN;
            case TORSO -> TORSO_PLAIN;
            case ARMS -> ARMS_PLAIN;
            case LEGS -> LEGS_PLAIN;
        };
    }

    /** All mutation options for a slot (plain first), in declaration order. */
    public static List<ChimeraMutation> optionsFor(ChimeraSlot slot) {
        // A new mutable list is built on each call by scanning values() in declaration order. The
        // plain part comes first because each slot's block starts with its cost-0 constant; ARMS,
        // for example, yields 7 entries starting with ARMS_PLAIN.
        List<ChimeraMutation> out = new ArrayList<>();
        for (ChimeraMutation m : values()) {
            if (m.slot == slot) {
                out.add(m);
            }
        }
        return out;
    }

    /** Resolve by enum name, falling back to the slot's plain part. */
    public static ChimeraMutation byNameOrPlain(String name, ChimeraSlot slot) {
        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
        // null, and both are caught. A valid name belonging to a different slot also falls back,
        // so byNameOrPlain("LEGS_FROG", HEAD) returns HEAD_PLAIN.
        try {
            ChimeraMutation m = ChimeraMutation.valueOf(name);
            return m.slot == slot ? m : plainFor(slot);
        } catch (Exception e) {
            return plainFor(slot);
        }
    }

    /**
     * This is only called from the constant initializers; each call gives a fresh builder with all
     * fields at zero.
     */
    private static Builder b() {
        return new Builder();
    }

    /**
     * A mutable scratch holder used only during constant construction. Calling a numeric setter
     * twice overwrites the earlier value, while special appends its keys in the order given.
     */
    private static final class Builder {
        double hpPct, atkPct, atkSpeedPct, speedPct, jumpPct, armorPct;
        double size, reach, kbRes, step, safeFall;
        final List<String> specials = new ArrayList<>();

        Builder hp(double v) {
            this.hpPct = v;
            return this;
        }

        Builder atk(double v) {
            this.atkPct = v;
            return this;
        }

        Builder atkSpd(double v) {
            this.atkSpeedPct = v;
            return this;
        }

        Builder speed(double v) {
            this.speedPct = v;
            return this;
        }

        Builder jump(double v) {
            this.jumpPct = v;
            return this;
        }

        Builder armorPct(double v) {
            this.armorPct = v;
            return this;
        }

        Builder size(double v) {
            this.size = v;
            return this;
        }

        Builder reach(double v) {
            this.reach = v;
            return this;
        }

        Builder kbRes(double v) {
            this.kbRes = v;
            return this;
        }

        Builder step(double v) {
            this.step = v;
            return this;
        }

        Builder safeFall(double v) {
            this.safeFall = v;
            return this;
        }

        Builder special(String... keys) {
            for (String k : keys) {
                this.specials.add(k);
            }
            return this;
        }
    }
}
