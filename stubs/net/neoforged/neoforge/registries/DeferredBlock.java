// Stand-in for NeoForge's DeferredBlock: only what Tensura Minesura calls.
package net.neoforged.neoforge.registries;

public class DeferredBlock<T> {
}
