// Stand-in for Tensura Reincarnated's TensuraToolItems: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.item;

import dev.architectury.registry.registries.RegistrySupplier;
import net.minecraft.world.item.Item;
import io.github.manasmods.tensura.registry.TensuraRegistration;
import net.minecraft.core.registries.BuiltInRegistries;

public class TensuraToolItems {
    /**
     * These are plain stackable items here, with no durability or attack damage, unlike the real
     * weapons.
     */
    public static final RegistrySupplier<Item> HIHIIROKANE_SCYTHE = TensuraRegistration.register(BuiltInRegistries.ITEM, "hihiirokane_scythe", new Item(new Item.Properties()));
    public static final RegistrySupplier<Item> IRON_LONG_SWORD = TensuraRegistration.register(BuiltInRegistries.ITEM, "iron_long_sword", new Item(new Item.Properties()));
    public static final RegistrySupplier<Item> KUNAI = TensuraRegistration.register(BuiltInRegistries.ITEM, "kunai", new Item(new Item.Properties()));
}
