package com.daltario.tensura_minesura.ability.skill.intrinsic.feast;

import io.github.manasmods.manascore.race.api.RaceAPI;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * Số liệu Feast theo race: sức chứa fed, trần attack/attack-speed/lifesteal, miếng cắn.
 *   JiangshiRace (100 / +10% atk, +3% atk-spd, +3% lifesteal, 6)
 *   AoyinRace    (250 / +15% atk, +5% atk-spd, +5% lifesteal, 10)
 *   WendigoRace  (500 / +22% atk, +7% atk-spd, +7% lifesteal, 16)
 *   WechugeRace  (1k  / +30% atk, +10% atk-spd, +10% lifesteal, 20)
 * Fed lưu trong persistent data; modifier attack + attack speed tỉ lệ theo fed/max.
 */
public final class Feast {
    private Feast() {}

    public record Stage(double maxFed,
                        double attackCeil, double atkSpeedCeil,
                        double lifestealCeil,
                        double biteBase, double biteScale) {}

    /**
     * The lookup is keyed by the race class's simple name, so renaming a race class makes this
     * return null. biteScale is 0 for every stage.
     */
    public static Stage stage(String raceName) {
        return switch (raceName) {
            case "JiangshiRace"       -> new Stage(100,  0.10, 0.03, 0.03, 6, 0);
            case "AoyinRace"       -> new Stage(250,  0.15, 0.05, 0.05, 10, 0);
            case "WendigoRace"        -> new Stage(500,  0.22, 0.07, 0.07, 16, 0);
            case "WechugeRace"     -> new Stage(1000, 0.30, 0.10, 0.10, 20, 0);
            // Any other race has no Feast, and callers must handle null.
            default                     -> null;
        };
    }

    /** Stage cho race hiện tại. Null = race không có Feast. */
    public static Stage stage(LivingEntity entity) { return stage(raceName(entity)); }

    /** Tên class race (SimpleName) — chuỗi rỗng nếu không có. */
    public static String raceName(LivingEntity entity) {
        // An entity with no race yields an empty string, which falls to the default case and gives
        // a null stage.
        return RaceAPI.getRaceFrom(entity).getRace()
                .map(inst -> inst.getRace().getClass().getSimpleName())
                .orElse("");
    }

    /** Fed tối đa theo race (stage.maxFed) — 0 nếu không có stage. */
    public static double maxFed(LivingEntity entity) {
        Stage s = stage(entity);
        return s == null ? 0 : s.maxFed();
    }

    // Modifier id cho Attack Damage + Attack Speed
    private static final ResourceLocation ATK_ID        = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "feast_attack");
    private static final ResourceLocation ATKSPD_ID     = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "feast_attack_speed");

    private static final String PD_FED = "majin_feast_fed";

    /** Lượng fed giảm mỗi lần decay. */
    public static final double DECAY_AMOUNT = 1.0;

    /* ---------------------------- Fed ---------------------------- */

    public static double getFed(Player player) {
        // A key that was never written reads as 0.
        return player.getPersistentData().getDouble(PD_FED);
    }

    public static void setFed(Player player, double value) {
        double max = maxFed(player);
        // Clamps to [0, maxFed]. For Aoyin (max 250), 300 stores 250 and -5 stores 0. Without a
        // stage the max is 0, so fed is always reset to 0.
        player.getPersistentData().putDouble(PD_FED, Math.max(0, Math.min(value, max)));
    }

    public static void addFed(Player player, double amount) {
        setFed(player, getFed(player) + amount);
    }

    /** Ratio fed/max race atual, [0,1]. */
    public static double ratio(Player player) {
        double max = maxFed(player);
        // Fed is clamped only on write, so a stored value can exceed a smaller max after a race
        // change. For example, 400 stored as Wendigo with the player now Aoyin (250) gives a ratio
        // capped at 1.
        return max <= 0 ? 0 : Math.min(1.0, getFed(player) / max);
    }

    /** lifesteal máx theo race × ratio hiện tại ([0, lifestealCeil]). 0 nếu race ngoài stat. */
    public static double lifestealRatio(Player player) {
        Stage s = stage(player);
        // Example: Wechuge at fed 500 gives 0.5 × 0.10 = 0.05.
        return s == null ? 0 : ratio(player) * s.lifestealCeil();
    }

    /** Giảm fed một lượng DECAY_AMOUNT. */
    public static void decay(Player player) {
        addFed(player, -DECAY_AMOUNT);
    }

    /* ----------------------- Áp attribute modifiers ----------------------- */

    /**
     * Đọc fed hiện tại → áp modifier attack damage + attack speed theo ratio.
     * Không có stage thì gỡ hết modifier.
     */
    public static void applyBoosts(Player player) {
        Stage s = stage(player);
        if (s == null) { clearBoosts(player); return; }
        // Example: Wendigo at fed 250 gives r = 0.5, which means +0.11 to the attack total and
        // +0.035 of base attack speed.
        double r = ratio(player);

        // Attack Damage — ADD_MULTIPLIED_TOTAL: stack theo multiplicative
        setMod(player, Attributes.ATTACK_DAMAGE, ATK_ID, r * s.attackCeil(),
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

        // Attack Speed — ADD_MULTIPLIED_BASE: cộng theo tỉ lệ của base
        setMod(player, Attributes.ATTACK_SPEED, ATKSPD_ID, r * s.atkSpeedCeil(),
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
    }

    public static void clearBoosts(Player player) {
        removeMod(player, Attributes.ATTACK_DAMAGE, ATK_ID);
        removeMod(player, Attributes.ATTACK_SPEED, ATKSPD_ID);
    }

    private static void setMod(Player player,
                               net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attr,
                               ResourceLocation id, double amount,
                               AttributeModifier.Operation op) {
        var inst = player.getAttribute(attr);
        if (inst == null) return;
        // The old modifier is removed first because adding a permanent modifier whose id is
        // already present throws. An amount of 0 leaves no modifier at all.
        inst.removeModifier(id);
        if (amount > 0) inst.addPermanentModifier(new AttributeModifier(id, amount, op));
    }

    private static void removeMod(Player player,
                                  net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attr,
                                  ResourceLocation id) {
        var inst = player.getAttribute(attr);
        if (inst != null) inst.removeModifier(id);
    }

}
