package com.daltario.tensura_minesura.ability.skill.unique.masterartisan;

import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.Unbreakable;

/**
 * Static per-grade tables and lookups for infused gear. Grades run 0 (Crude) to 5 (Divine), and
 * every lookup goes through clamp(), so an out-of-range grade reads the nearest end of a table.
 */
public final class ArtisanInfusion {

    private ArtisanInfusion() {}

    public static final String TAG_GRADE = "ArtisanGrade";
    public static final String TAG_INFUSED = "ArtisanInfused";
    /**
     * Every per-grade array below must have exactly this many entries; clamp() indexes up to
     * GRADE_COUNT - 1.
     */
    public static final int GRADE_COUNT = 6; // 0..5
    public static final int UNBREAKABLE_GRADE = 3; // "Unique" and above are indestructible

    // Tool dig-speed multiplier per grade.
    private static final double[] TOOL_SPEED_MULT = {
            0.75, 1.0, 1.4, 1.8, 2.3, 3.0 };

    // Default melee weapon attack-damage multiplier per grade.
    private static final double[] WEAPON_MULT_DEFAULT = {
            0.85, 1.0, 1.4, 1.8, 2.3, 3.0 };

    // Flatter curve for weapons from the heavy-hitter namespaces.
    private static final double[] WEAPON_MULT_HEAVY_HITTER = {
            0.9, 1.0, 1.2, 1.4, 1.7, 2.0 };

    // SimplySwords weapons: a flat damage bonus per grade (scaled by the
    // multiplier) on top of a steeper multiplier curve. Crude/Common add nothing.
    private static final double[] WEAPON_ADD_SIMPLYSWORDS = {
            0.0, 0.0, 2.0, 4.0, 7.0, 10.0 };
    /**
     * The effective damage works out to (base + add) * mult. For example, a grade-3 weapon with
     * base 8 gives (8 + 4) * 2.6 = 31.2.
     */
    private static final double[] WEAPON_MULT_SIMPLYSWORDS = {
            0.9, 1.0, 1.8, 2.6, 3.6, 5.0 };

    // Bows/crossbows scale the damage of the arrows they fire.
    private static final double[] BOW_MULT = {
            0.8, 1.0, 2.0, 3.0, 4.0, 5.0 };

    private static final Set<String> HEAVY_HITTER_NAMESPACES = Set.of("tensura", "mysticism");
    private static final String SIMPLYSWORDS_NAMESPACE = "simplyswords";

    /**
     * This is the tool dig-speed curve. Weapons use weaponMultiplier() and armor uses
     * armorMultiplier().
     */
    public static double multiplier(int grade) {
        return TOOL_SPEED_MULT[clamp(grade)];
    }

    public static boolean isBowOrCrossbow(ItemStack stack) {
        return stack.getItem() instanceof BowItem
                || stack.getItem() instanceof CrossbowItem;
    }

    /**
     * The bow check comes first, so a bow or crossbow from a heavy-hitter or SimplySwords
     * namespace still uses BOW_MULT.
     */
    public static double weaponMultiplier(int grade, ItemStack weapon) {
        grade = clamp(grade);
        if (isBowOrCrossbow(weapon)) return BOW_MULT[grade];
        String ns = BuiltInRegistries.ITEM.getKey(weapon.getItem()).getNamespace();
        if (HEAVY_HITTER_NAMESPACES.contains(ns)) return WEAPON_MULT_HEAVY_HITTER[grade];
        if (SIMPLYSWORDS_NAMESPACE.equals(ns)) return WEAPON_MULT_SIMPLYSWORDS[grade];
        return WEAPON_MULT_DEFAULT[grade];
    }

    /**
     * Only SimplySwords melee weapons get a flat bonus. Bows and every other namespace get 0.
     */
    public static double weaponFlatAdd(int grade, ItemStack weapon) {
        grade = clamp(grade);
        if (isBowOrCrossbow(weapon)) return 0.0;
        String ns = BuiltInRegistries.ITEM.getKey(weapon.getItem()).getNamespace();
        if (SIMPLYSWORDS_NAMESPACE.equals(ns)) return WEAPON_ADD_SIMPLYSWORDS[grade];
        return 0.0;
    }

    // Armor and armor-toughness multiplier per grade.
    private static final double[] ARMOR_MULT = {
            0.8, 1.0, 1.3, 1.6, 2.05, 2.5 };

    // Flat incoming-damage reduction granted by each infused armor piece.
    private static final double ARMOR_DMG_REDUCTION_PER_PIECE = 0.05;

    public static double armorMultiplier(int grade) {
        return ARMOR_MULT[clamp(grade)];
    }

    // Same reduction for every grade; a negative grade means not infused.
    public static double armorDamageReduction(int grade) {
        return grade >= 0 ? ARMOR_DMG_REDUCTION_PER_PIECE : 0.0;
    }

    // Multiplier shown in the lore line, picked by item kind.
    public static double displayMultiplier(ItemStack stack, int grade) {
        // The order matters. Armor is checked first, then digging tools, and anything else,
        // including non-weapons, falls back to the weapon curve.
        if (stack.getItem() instanceof ArmorItem) return armorMultiplier(grade);
        if (stack.getItem() instanceof DiggerItem) return multiplier(grade);
        return weaponMultiplier(grade, stack);
    }

    public static String gradeName(int grade) {
        return NAME[clamp(grade)];
    }

    // Mastery awarded for an item of this grade.
    public static int masteryGain(int grade) {
        return MASTERY_GAIN[clamp(grade)];
    }

    public static int color(int grade) {
        return COLOR[clamp(grade)];
    }

    public static int architectPoints(int grade) {
        return ARCH_POINTS[clamp(grade)];
    }

    public static double resistDegradation(int grade) {
        return RESIST_DEGRADE[clamp(grade)];
    }

    public static double lawDegradation(int grade) {
        return LAW_DEGRADE[clamp(grade)];
    }

    /**
     * For example, 7 becomes 5 and -1 becomes 0. Callers must test gradeOf() < 0 first, or an
     * uninfused item would be treated as Crude.
     */
    private static int clamp(int g) {
        return Math.max(0, Math.min(GRADE_COUNT - 1, g));
    }

    // Grade distribution: a Gaussian over the grades whose mean rises linearly
    // with Mastery (grade 0 at Mastery 0, grade 5 at Mastery 1000 and above).
    private static final double GRADE_MEAN_AT_MAX = 5.0;
    private static final double GRADE_SIGMA = 1.2;

    /**
     * Mastery is clamped to 0..1000 and the mean moves from 0 to 5. For example, Mastery 500 puts
     * the mean at 2.5, so grades 2 and 3 share the highest weight. The result sums to 1.
     */
    public static double[] weights(int mastery) {
        double masteryFactor = Math.min(1.0, Math.max(0.0, mastery / 1000.0));
        double target = masteryFactor * GRADE_MEAN_AT_MAX;
        double[] w = new double[GRADE_COUNT];
        double sum = 0;
        for (int g = 0; g < GRADE_COUNT; g++) {
            double d = g - target;
            w[g] = Math.exp(-(d * d) / (2 * GRADE_SIGMA * GRADE_SIGMA));
            sum += w[g];
        }
        // This guard returns a distribution that is all Crude.
        if (sum <= 0) {
            w[0] = 1.0;
            return w;
        }
        for (int g = 0; g < GRADE_COUNT; g++) {
            w[g] /= sum;
        }
        return w;
    }

    /**
     * This is cumulative sampling over weights() with a roll in [0,1). The last return covers
     * rounding that leaves the running total just under 1.
     */
    public static int rollGrade(int mastery, Random random) {
        double[] w = weights(mastery);
        double roll = random.nextDouble();
        double acc = 0;
        for (int g = 0; g < GRADE_COUNT; g++) {
            acc += w[g];
            if (roll < acc) {
                return g;
            }
        }
        return GRADE_COUNT - 1;
    }

    public static boolean isInfused(ItemStack stack) {
        CustomData d = stack.get(DataComponents.CUSTOM_DATA);
        // A missing flag reads as false.
        return d != null && d.copyTag().getBoolean(TAG_INFUSED);
    }

    public static int gradeOf(ItemStack stack) {
        CustomData d = stack.get(DataComponents.CUSTOM_DATA);
        if (d == null) return -1;
        CompoundTag t = d.copyTag();
        // The stored grade counts only when the infused flag is set, and it is clamped on read.
        return t.getBoolean(TAG_INFUSED) ? clamp(t.getInt(TAG_GRADE)) : -1;
    }

    // Marks the item as infused with the given grade and replaces its lore
    // with a single grade line.
    public static void infuse(ItemStack stack, int grade) {
        grade = clamp(grade);

        // The existing custom data is copied so that other keys on the stack survive. The tag is
        // then written back as a new CustomData.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putBoolean(TAG_INFUSED, true);
        tag.putInt(TAG_GRADE, grade);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

        // "Unique"-tier and above gear doesn't break.
        if (grade >= UNBREAKABLE_GRADE) {
            stack.set(DataComponents.UNBREAKABLE, new Unbreakable(true));
        }

        // The lore replaces any existing lore. For example, a grade-2 pickaxe shows "Infused ·
        // Magic  (×1.40 power)", with the multiplier in the grade color.
        Component line = Component.literal(String.format("Infused \u00b7 %s  \u00a77(\u00d7%.2f power)", NAME[grade],
                        displayMultiplier(stack, grade)))
                .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(COLOR[grade])).withItalic(false));
        stack.set(DataComponents.LORE, new ItemLore(List.of(line)));
    }

    // Base value of one attribute for this item: sums the ADD_VALUE entries of
    // the stack's ATTRIBUTE_MODIFIERS component (or the item's component
    // defaults when the stack has none).
    public static double baseValueOf(ItemStack stack, Holder<Attribute> attr) {
        ItemAttributeModifiers mods = stack.get(DataComponents.ATTRIBUTE_MODIFIERS);
        // The item's default components are used when the stack has no modifiers or an empty list.
        if (mods == null || mods.modifiers().isEmpty()) {
            mods = stack.getItem().components().get(DataComponents.ATTRIBUTE_MODIFIERS);
        }
        if (mods == null) {
            return 0.0;
        }
        double sum = 0.0;
        for (ItemAttributeModifiers.Entry e : mods.modifiers()) {
            // Only ADD_VALUE amounts count; multiplying modifiers on the same attribute are
            // ignored.
            if (e.attribute().equals(attr)
                    && e.modifier().operation() == AttributeModifier.Operation.ADD_VALUE) {
                sum += e.modifier().amount();
            }
        }
        return sum;
    }

    // Per-grade display name, color and bold flag.
    private static final String[] NAME = {"Crude", "Common", "Magic", "Unique", "Legend", "Divine"};

    private static final int[] COLOR = {0x888888, 0xFFFFFF, 0x55FFFF, 0xAA00AA, 0xFFAA00, 0xFF5555};
    private static final boolean[] BOLD = {false, false, false, false, true, true};
    // Mastery gain per grade -- see masteryGain().
    private static final int[] MASTERY_GAIN = {0, 0, 0, 1, 3, 8};

    // Architect points per equipped infused armor piece, indexed by grade.
    private static final int[] ARCH_POINTS = {0, 0, 6, 12, 18, 25};

    // Indexed by grade, Crude first.
    private static final double[] RESIST_DEGRADE = {
            0.15,
            0.25,
            0.40,
            0.55,
            0.75,
            1.00
    };

    // Indexed by grade, Crude first.
    private static final double[] LAW_DEGRADE = {
            0.00,
            0.05,
            0.12,
            0.22,
            0.40,
            0.65
    };


}
