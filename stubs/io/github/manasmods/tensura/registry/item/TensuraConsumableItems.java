// Stand-in for Tensura Reincarnated's TensuraConsumableItems: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.item;

import dev.architectury.registry.registries.RegistrySupplier;
import net.minecraft.world.item.Item;
import io.github.manasmods.tensura.registry.TensuraRegistration;
import net.minecraft.core.registries.BuiltInRegistries;

public class TensuraConsumableItems {
    public static final RegistrySupplier<Item> DUBIOUS_FOOD = TensuraRegistration.register(BuiltInRegistries.ITEM, "dubious_food", new Item(new Item.Properties()));
    public static final RegistrySupplier<Item> ENCHANTED_SILVER_APPLE = TensuraRegistration.register(BuiltInRegistries.ITEM, "enchanted_silver_apple", new Item(new Item.Properties()));
    public static final RegistrySupplier<Item> FULL_POTION = TensuraRegistration.register(BuiltInRegistries.ITEM, "full_potion", new Item(new Item.Properties()));
}
