/*
 * Keeps a player's banked coin value as a long in bronze units under the PlayerPersisted sub-tag
 * of the entity's persistent data, and maps it to one of six tiers. Deposits turn coin stacks into
 * that value; withdrawals subtract whole coins and hand them out, limited by the balance.
 * applyBoost reads the value, picks the tier and sets four attribute modifiers under fixed ids, so
 * repeated calls replace rather than stack; clearBoost removes the same ids.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.goblingreed;

import io.github.manasmods.tensura.registry.item.TensuraMaterialItems;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Goblin Greed: banked coin value, tracked in persistent NBT.
 *
 * Players deposit coins to raise their banked value; each value tier grants
 * permanent attribute modifiers that are re-applied periodically.
 */
public final class GoblinGreed {
    private GoblinGreed() {}

    public static final String PD_VALUE = "GoblinGreedValue";

    /** Coin values in "bronze" units. */
    public static final long BRONZE = 1;
    public static final long SILVER = 100;
    public static final long GOLD = 10_000;
    public static final long STELLAR = 1_000_000;

    // index = tier-1 (tier 0 gives nothing); thresholds in bronze-units
    private static final long[] TIER_MIN = {100, 10_000, 100_000, 500_000, 1_000_000};
    /**
     * ATK and ARMOR are flat additions; HP and SPEED are fractions of the base value, e.g. 0.15
     * means +15% max health.
     */
    private static final double[] ATK = {3, 8, 18, 26, 35};
    private static final double[] HP = {0.04, 0.08, 0.15, 0.20, 0.25};
    private static final double[] ARMOR = {2, 5, 10, 14, 18};
    private static final double[] SPEED = {0.02, 0.04, 0.07, 0.085, 0.10};

    /**
     * Fixed ids let each modifier be found, replaced or removed later.
     */
    private static final ResourceLocation ATK_ID = id("greed_atk");
    private static final ResourceLocation HP_ID = id("greed_hp");
    private static final ResourceLocation ARMOR_ID = id("greed_armor");
    private static final ResourceLocation SPEED_ID = id("greed_speed");

    private static ResourceLocation id(String p) {
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", p);
    }

    // --- value storage ---

    public static long getValue(Player p) {
        // A missing tag or key reads as 0.
        return p.getPersistentData().getCompound("PlayerPersisted").getLong(PD_VALUE);
    }

    public static void setValue(Player p, long v) {
        CompoundTag root = p.getPersistentData();
        // getCompound returns a fresh detached tag when the key is absent, so the put below is
        // what stores it on first use.
        CompoundTag persisted = root.getCompound("PlayerPersisted");
        // Negative results clamp to 0, so the balance never goes below zero.
        persisted.putLong(PD_VALUE, Math.max(0, v));
        root.put("PlayerPersisted", persisted);
    }

    public static void addValue(Player p, long delta) {
        setValue(p, getValue(p) + delta);
    }

    // --- coins ---

    /** @return bronze-unit value of the item (0 if not a banking coin). */
    public static long coinValue(Item item) {
        // Items are compared by identity with the registered coin items; each tier is worth 100 of
        // the one below.
        if (item == TensuraMaterialItems.BRONZE_COIN.get()) return BRONZE;
        if (item == TensuraMaterialItems.SILVER_COIN.get()) return SILVER;
        if (item == TensuraMaterialItems.GOLD_COIN.get()) return GOLD;
        if (item == TensuraMaterialItems.STELLAR_GOLD_COIN.get()) return STELLAR;
        return 0;
    }

    /**
     * Inverse of coinValue; any other value gives null, which makes withdraw do nothing.
     */
    private static Item coinItem(long coinVal) {
        if (coinVal == BRONZE) return TensuraMaterialItems.BRONZE_COIN.get();
        if (coinVal == SILVER) return TensuraMaterialItems.SILVER_COIN.get();
        if (coinVal == GOLD) return TensuraMaterialItems.GOLD_COIN.get();
        if (coinVal == STELLAR) return TensuraMaterialItems.STELLAR_GOLD_COIN.get();
        return null;
    }

    /** @return tier 0..5 earned by the banked value. */
    public static int tier(long value) {
        int t = 0;
        // Relies on TIER_MIN ascending, since the last threshold reached wins; e.g. 150_000 passes
        // the first three and gives tier 3.
        for (int i = 0; i < TIER_MIN.length; i++) {
            if (value >= TIER_MIN[i]) t = i + 1;
        }
        return t;
    }

    /** Human summary of what a tier grants. */
    public static String boostSummary(int tier) {
        // Tier 0 or below names the first threshold instead of any stats.
        if (tier <= 0) return "§8No boost (need ≥ " + TIER_MIN[0] + " value)";
        int i = tier - 1;
        // The HP and speed fractions are shown as percentages.
        return String.format("§c+%.0f Atk  §a+%.0f%% HP  §b+%.0f Arm  §f+%.0f%% Spd",
                ATK[i], HP[i] * 100, ARMOR[i], SPEED[i] * 100);
    }

    // --- deposit / withdraw ---

    /** Deposit every banking coin in the player's inventory. @return value added. */
    public static long depositAll(ServerPlayer sp) {
        long added = 0;
        Inventory inv = sp.getInventory();
        // Every slot the inventory reports is scanned and each coin stack is removed whole; e.g. 3
        // silver and 2 gold add 300 + 20_000 = 20_300.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack st = inv.getItem(i);
            if (st.isEmpty()) continue;
            long cv = coinValue(st.getItem());
            if (cv > 0) {
                added += cv * st.getCount();
                inv.setItem(i, ItemStack.EMPTY);
            }
        }
        // The stored value is written only when something was deposited.
        if (added > 0) addValue(sp, added);
        return added;
    }

    /** Withdraw up to `count` coins of the given tier; limited by banked value. */
    public static void withdraw(ServerPlayer sp, long coinVal, int count) {
        Item coin = coinItem(coinVal);
        // Unknown denominations and zero or negative counts leave both the value and the inventory
        // untouched.
        if (coin == null || count <= 0) return;
        long have = getValue(sp);
        // Limited by the whole coins the balance covers: 250 banked, silver, count 5 gives min(5,
        // 2) = 2 and leaves 50.
        int affordable = (int) Math.min(count, have / coinVal);
        if (affordable <= 0) return;
        // The balance is debited before any items are created.
        setValue(sp, have - (long) affordable * coinVal);

        int remaining = affordable;
        while (remaining > 0) {
            // Coins are handed out in stacks of at most 64; 150 coins give 64, 64, 22.
            int give = Math.min(64, remaining);
            ItemStack stack = new ItemStack(coin, give);
            // Inventory.add shrinks the stack as it inserts, so only what did not fit is dropped
            // at the player.
            if (!sp.getInventory().add(stack)) {
                sp.drop(stack, false);
            }
            remaining -= give;
        }
    }

    // --- attribute boost (re-applied periodically) ---

    public static void applyBoost(Player p) {
        int t = tier(getValue(p));
        // Tier 0 removes any earlier modifiers, so a drained balance loses the boost.
        if (t <= 0) {
            clearBoost(p);
            return;
        }
        int i = t - 1;
        setMod(p, Attributes.ATTACK_DAMAGE, ATK_ID, ATK[i], AttributeModifier.Operation.ADD_VALUE);
        // Health and speed multiply the base value, while attack and armor add flat amounts.
        setMod(p, Attributes.MAX_HEALTH, HP_ID, HP[i], AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setMod(p, Attributes.ARMOR, ARMOR_ID, ARMOR[i], AttributeModifier.Operation.ADD_VALUE);
        setMod(p, Attributes.MOVEMENT_SPEED, SPEED_ID, SPEED[i], AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
    }

    public static void clearBoost(Player p) {
        rm(p, Attributes.ATTACK_DAMAGE, ATK_ID);
        rm(p, Attributes.MAX_HEALTH, HP_ID);
        rm(p, Attributes.ARMOR, ARMOR_ID);
        rm(p, Attributes.MOVEMENT_SPEED, SPEED_ID);
    }

    private static void setMod(Player p, Holder<Attribute> attr, ResourceLocation id,
                               double value, AttributeModifier.Operation op) {
        AttributeInstance inst = p.getAttribute(attr);
        // Entities without this attribute are skipped.
        if (inst == null) return;
        AttributeModifier existing = inst.getModifier(id);
        // Skips the replace when an equal amount is already set, so the periodic reapply does no
        // work while the tier is unchanged.
        if (existing != null && existing.amount() == value) return;
        // The same id replaces the old modifier, so a tier change swaps values instead of adding a
        // second one; permanent modifiers are saved with the entity.
        inst.addOrReplacePermanentModifier(new AttributeModifier(id, value, op));
    }

    private static void rm(Player p, Holder<Attribute> attr, ResourceLocation id) {
        AttributeInstance inst = p.getAttribute(attr);
        if (inst != null) inst.removeModifier(id);
    }
}
