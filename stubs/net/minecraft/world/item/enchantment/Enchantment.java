// Stand-in for Minecraft's Enchantment: only what Tensura Minesura calls.
package net.minecraft.world.item.enchantment;

/** An enchantment: its level range and its damage bonus per level on melee hits (0 for most). */
public class Enchantment {
    private final int maxLevel;
    private final float damagePerLevel;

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
}
