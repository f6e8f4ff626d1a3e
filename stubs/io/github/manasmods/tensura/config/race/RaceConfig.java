// Stand-in for Tensura Reincarnated's RaceConfig: only what Tensura Minesura calls.
package io.github.manasmods.tensura.config.race;

/** Race settings (defaults); each race's stats come as a {@link Default}. */
public class RaceConfig {
    /** Soul points gained per 100 EP taken from a kill. */
    public double epToSoulRate = 1.0D;

    /** A race's base stats. */
    public interface Default {
        double getMinAura();

        double getMaxAura();

        double getMinMagicule();

        double getMaxMagicule();

        double getSize();

        double getMaxHealth();

        double getMaxSpiritualHealth();

        double getAttack();

        double getAttackSpeed();

        double getKnockbackResistance();

        double getMovementSpeed();

        double getSwimSpeed();
    }
}
