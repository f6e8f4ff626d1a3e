// Stand-in for Tensura Reincarnated's TensuraMaterialItems: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.item;

import dev.architectury.registry.registries.RegistrySupplier;
import net.minecraft.world.item.Item;
import io.github.manasmods.tensura.registry.TensuraRegistration;
import net.minecraft.core.registries.BuiltInRegistries;

public class TensuraMaterialItems {
    public static final RegistrySupplier<Item> BATTLEWILL_MANUAL = TensuraRegistration.register(BuiltInRegistries.ITEM, "battlewill_manual", new Item(new Item.Properties()));
    public static final RegistrySupplier<Item> BRONZE_COIN = TensuraRegistration.register(BuiltInRegistries.ITEM, "bronze_coin", new Item(new Item.Properties()));
    public static final RegistrySupplier<Item> ELEMENT_CORE_EARTH = TensuraRegistration.register(BuiltInRegistries.ITEM, "element_core_earth", new Item(new Item.Properties()));
    public static final RegistrySupplier<Item> ELEMENT_CORE_EMPTY = TensuraRegistration.register(BuiltInRegistries.ITEM, "element_core_empty", new Item(new Item.Properties()));
    public static final RegistrySupplier<Item> ELEMENT_CORE_FIRE = TensuraRegistration.register(BuiltInRegistries.ITEM, "element_core_fire", new Item(new Item.Properties()));
    public static final RegistrySupplier<Item> ELEMENT_CORE_SPACE = TensuraRegistration.register(BuiltInRegistries.ITEM, "element_core_space", new Item(new Item.Properties()));
    public static final RegistrySupplier<Item> ELEMENT_CORE_WATER = TensuraRegistration.register(BuiltInRegistries.ITEM, "element_core_water", new Item(new Item.Properties()));
    public static final RegistrySupplier<Item> ELEMENT_CORE_WIND = TensuraRegistration.register(BuiltInRegistries.ITEM, "element_core_wind", new Item(new Item.Properties()));
    public static final RegistrySupplier<Item> GOLD_COIN = TensuraRegistration.register(BuiltInRegistries.ITEM, "gold_coin", new Item(new Item.Properties()));
    public static final RegistrySupplier<Item> MAGIC_ORE = TensuraRegistration.register(BuiltInRegistries.ITEM, "magic_ore", new Item(new Item.Properties()));
    public static final RegistrySupplier<Item> MARIONETTE_HEART = TensuraRegistration.register(BuiltInRegistries.ITEM, "marionette_heart", new Item(new Item.Properties()));
    public static final RegistrySupplier<Item> PURE_MAGISTEEL_NUGGET = TensuraRegistration.register(BuiltInRegistries.ITEM, "pure_magisteel_nugget", new Item(new Item.Properties()));
    public static final RegistrySupplier<Item> SILVER_COIN = TensuraRegistration.register(BuiltInRegistries.ITEM, "silver_coin", new Item(new Item.Properties()));
    public static final RegistrySupplier<Item> STELLAR_GOLD_COIN = TensuraRegistration.register(BuiltInRegistries.ITEM, "stellar_gold_coin", new Item(new Item.Properties()));
    public static final RegistrySupplier<Item> UNBOUND_TOME = TensuraRegistration.register(BuiltInRegistries.ITEM, "unbound_tome", new Item(new Item.Properties()));
    public static final RegistrySupplier<Item> WATER_ELEMENTAL_SHARD = TensuraRegistration.register(BuiltInRegistries.ITEM, "water_elemental_shard", new Item(new Item.Properties()));
}
