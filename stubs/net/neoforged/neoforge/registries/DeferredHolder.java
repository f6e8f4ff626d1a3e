// Stand-in for NeoForge's DeferredHolder: only what Tensura Minesura calls.
package net.neoforged.neoforge.registries;

public class DeferredHolder<T, U> {
}
