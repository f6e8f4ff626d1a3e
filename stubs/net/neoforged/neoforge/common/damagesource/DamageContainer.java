// Stand-in for NeoForge's DamageContainer: only what Tensura Minesura calls.
package net.neoforged.neoforge.common.damagesource;

public class DamageContainer {
    public static enum Reduction {
        ;
    }
}
