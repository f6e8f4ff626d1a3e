// Stand-in for NeoForge's DeferredRegister: only what Tensura Minesura calls.
package net.neoforged.neoforge.registries;

public class DeferredRegister<T> {
    public static class Items {
    }
    public static class Blocks {
    }
}
