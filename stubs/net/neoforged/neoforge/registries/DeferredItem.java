// Stand-in for NeoForge's DeferredItem: only what Tensura Minesura calls.
package net.neoforged.neoforge.registries;

public class DeferredItem<T> {
}
