// Stand-in for NeoForge's Mod: only what Tensura Minesura calls.
package net.neoforged.fml.common;

public @interface Mod {
}
