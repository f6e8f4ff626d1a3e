// Stand-in for Minecraft's LootContext: only what Tensura Minesura calls.
package net.minecraft.world.level.storage.loot;

public class LootContext {
}
