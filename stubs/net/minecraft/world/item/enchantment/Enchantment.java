// Stand-in for Minecraft's Enchantment: only what Tensura Minesura calls.
package net.minecraft.world.item.enchantment;

/**
 * An enchantment: its level range, its damage bonus per level on melee hits and its change per level to how much
 * of the target's armor counts (0 for most).
 */
public class Enchantment {
    private final int maxLevel;
    private final float damagePerLevel;
    private float armorEffectivenessPerLevel;
    /**
     * Every item qualifies until supporting is called; Minecraft takes them from the enchantment's
     * definition.
     */
    private java.util.function.Predicate<net.minecraft.world.item.ItemStack> supportedItems = stack -> true;

    public Enchantment(int maxLevel) {
        this(maxLevel, 0.0F);
    }

    public Enchantment(int maxLevel, float damagePerLevel) {
        this.maxLevel = maxLevel;
        this.damagePerLevel = damagePerLevel;
    }

    public int getMinLevel() {
        return 1;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    /** Extra melee damage at this level. */
    public float getDamageBonus(int level) {
        return level > 0 ? damagePerLevel * level : 0.0F;
    }

    /** Sets the change to armor effectiveness per level (negative: armor counts less); returns this. */
    public Enchantment withArmorEffectiveness(float perLevel) {
        this.armorEffectivenessPerLevel = perLevel;
        return this;
    }

    /** Sets the items that can carry this enchantment (its data file's supported_items); returns this. */
    public Enchantment supporting(java.util.function.Predicate<net.minecraft.world.item.ItemStack> items) {
        this.supportedItems = items;
        return this;
    }

    /** Whether the item can carry this enchantment (what /enchant checks). */
    public boolean canEnchant(net.minecraft.world.item.ItemStack stack) {
        return supportedItems.test(stack);
    }

    /** The change to armor effectiveness at this level. */
    public float getArmorEffectiveness(int level) {
        return level > 0 ? armorEffectivenessPerLevel * level : 0.0F;
    }
}
