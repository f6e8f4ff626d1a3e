// Stand-in for Minecraft's LootItemCondition: only what Tensura Minesura calls.
package net.minecraft.world.level.storage.loot.predicates;

public interface LootItemCondition {
}
