// Stand-in for NeoForge's IGlobalLootModifier: only what Tensura Minesura calls.
package net.neoforged.neoforge.common.loot;

public interface IGlobalLootModifier {
}
