// Stand-in for NeoForge's LootModifier: only what Tensura Minesura calls.
package net.neoforged.neoforge.common.loot;

public class LootModifier {
}
