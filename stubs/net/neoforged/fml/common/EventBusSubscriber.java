// Stand-in for NeoForge's EventBusSubscriber: only what Tensura Minesura calls.
package net.neoforged.fml.common;

public @interface EventBusSubscriber {
    public static enum Bus {
        ;
    }
}
