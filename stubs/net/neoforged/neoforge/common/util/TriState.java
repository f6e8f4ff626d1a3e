// Stand-in for NeoForge's TriState: only what Tensura Minesura calls.
package net.neoforged.neoforge.common.util;

public enum TriState {
    TRUE,
    DEFAULT,
    FALSE
}
