// Stand-in for NeoForge's ModContainer: only what Tensura Minesura calls.
package net.neoforged.fml;

public class ModContainer {
}
