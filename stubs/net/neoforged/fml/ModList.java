// Stand-in for NeoForge's ModList: only what Tensura Minesura calls.
package net.neoforged.fml;

public class ModList {
}
