// Stand-in for Tensura Reincarnated's EnergyHelper: only what Tensura Minesura calls.
package io.github.manasmods.tensura.util;

public class EnergyHelper {
    public static enum GainType {
        ;
    }
    public static enum DrainType {
        ;
    }
}
