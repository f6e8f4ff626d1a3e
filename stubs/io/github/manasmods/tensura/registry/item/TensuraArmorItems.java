// Stand-in for Tensura Reincarnated's TensuraArmorItems: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.item;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.registry.TensuraRegistration;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

/** Tensura's monster-material armor sets Tensura Minesura recognises by id (tensura:<set>_<piece>). */
public class TensuraArmorItems {
    public static final RegistrySupplier<Item> ANT_CARAPACE_HELMET = piece("ant_carapace_helmet");
    public static final RegistrySupplier<Item> ANT_CARAPACE_CHESTPLATE = piece("ant_carapace_chestplate");
    public static final RegistrySupplier<Item> ANT_CARAPACE_LEGGINGS = piece("ant_carapace_leggings");
    public static final RegistrySupplier<Item> ANT_CARAPACE_BOOTS = piece("ant_carapace_boots");
    public static final RegistrySupplier<Item> SERPENT_SCALEMAIL_HELMET = piece("serpent_scalemail_helmet");
    public static final RegistrySupplier<Item> SERPENT_SCALEMAIL_CHESTPLATE = piece("serpent_scalemail_chestplate");
    public static final RegistrySupplier<Item> SERPENT_SCALEMAIL_LEGGINGS = piece("serpent_scalemail_leggings");
    public static final RegistrySupplier<Item> SERPENT_SCALEMAIL_BOOTS = piece("serpent_scalemail_boots");
    public static final RegistrySupplier<Item> KNIGHT_SPIDER_CARAPACE_HELMET = piece("knight_spider_carapace_helmet");
    public static final RegistrySupplier<Item> KNIGHT_SPIDER_CARAPACE_CHESTPLATE = piece("knight_spider_carapace_chestplate");
    public static final RegistrySupplier<Item> KNIGHT_SPIDER_CARAPACE_LEGGINGS = piece("knight_spider_carapace_leggings");
    public static final RegistrySupplier<Item> KNIGHT_SPIDER_CARAPACE_BOOTS = piece("knight_spider_carapace_boots");
    public static final RegistrySupplier<Item> ARMORSAURUS_SCALEMAIL_HELMET = piece("armorsaurus_scalemail_helmet");
    public static final RegistrySupplier<Item> ARMORSAURUS_SCALEMAIL_CHESTPLATE = piece("armorsaurus_scalemail_chestplate");
    public static final RegistrySupplier<Item> ARMORSAURUS_SCALEMAIL_LEGGINGS = piece("armorsaurus_scalemail_leggings");
    public static final RegistrySupplier<Item> ARMORSAURUS_SCALEMAIL_BOOTS = piece("armorsaurus_scalemail_boots");

    private static RegistrySupplier<Item> piece(String name) {
        return TensuraRegistration.register(BuiltInRegistries.ITEM, name, new Item(new Item.Properties().stacksTo(1)));
    }
}
