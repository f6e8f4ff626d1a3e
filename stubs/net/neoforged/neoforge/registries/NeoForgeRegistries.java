// Stand-in for NeoForge's NeoForgeRegistries: only what Tensura Minesura calls.
package net.neoforged.neoforge.registries;

public class NeoForgeRegistries {
    public static class Keys {
    }
}
