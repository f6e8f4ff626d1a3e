// Stand-in for NeoForge's OnlyIn: only what Tensura Minesura calls.
package net.neoforged.api.distmarker;

public @interface OnlyIn {
}
