// Stand-in for NeoForge's ModConfig: only what Tensura Minesura calls.
package net.neoforged.fml.config;

public class ModConfig {
    public static enum Type {
        ;
    }
}
