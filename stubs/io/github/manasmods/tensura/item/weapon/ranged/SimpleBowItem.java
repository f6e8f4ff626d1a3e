// Stand-in for Tensura Reincarnated's SimpleBowItem: only what Tensura Minesura calls.
package io.github.manasmods.tensura.item.weapon.ranged;

import net.minecraft.world.item.BowItem;

/** A bow with its own arrow base damage, full draw time and release power. */
public class SimpleBowItem extends BowItem {
    private final double baseDamage;
    private final int chargeTicks;
    private final float maxPower;

    public SimpleBowItem(Properties properties, double baseDamage, int chargeTicks, float maxPower) {
        super(properties);
        this.baseDamage = baseDamage;
        this.chargeTicks = chargeTicks;
        this.maxPower = maxPower;
    }

    public double getBaseDamage() {
        return baseDamage;
    }

    public int getChargeTicks() {
        return chargeTicks;
    }

    public float getMaxPower() {
        return maxPower;
    }
}
