// Stand-in for Tensura Reincarnated's TensuraArmorItems: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.item;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.registry.TensuraRegistration;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;

/** Tensura's monster-material armor sets Tensura Minesura recognises by id (tensura:<set>_<piece>), worn in their slots. */
public class TensuraArmorItems {
    private static final Holder<ArmorMaterial> ANT_CARAPACE = material("ant_carapace", 2, 5, 4, 2);
    private static final Holder<ArmorMaterial> SERPENT_SCALEMAIL = material("serpent_scalemail", 2, 6, 5, 2);
    private static final Holder<ArmorMaterial> KNIGHT_SPIDER_CARAPACE = material("knight_spider_carapace", 3, 6, 5, 2);
    private static final Holder<ArmorMaterial> ARMORSAURUS_SCALEMAIL = material("armorsaurus_scalemail", 3, 8, 6, 3);

    public static final RegistrySupplier<Item> ANT_CARAPACE_HELMET = piece("ant_carapace_helmet", ANT_CARAPACE, ArmorItem.Type.HELMET);
    public static final RegistrySupplier<Item> ANT_CARAPACE_CHESTPLATE = piece("ant_carapace_chestplate", ANT_CARAPACE, ArmorItem.Type.CHESTPLATE);
    public static final RegistrySupplier<Item> ANT_CARAPACE_LEGGINGS = piece("ant_carapace_leggings", ANT_CARAPACE, ArmorItem.Type.LEGGINGS);
    public static final RegistrySupplier<Item> ANT_CARAPACE_BOOTS = piece("ant_carapace_boots", ANT_CARAPACE, ArmorItem.Type.BOOTS);
    public static final RegistrySupplier<Item> SERPENT_SCALEMAIL_HELMET = piece("serpent_scalemail_helmet", SERPENT_SCALEMAIL, ArmorItem.Type.HELMET);
    public static final RegistrySupplier<Item> SERPENT_SCALEMAIL_CHESTPLATE = piece("serpent_scalemail_chestplate", SERPENT_SCALEMAIL, ArmorItem.Type.CHESTPLATE);
    public static final RegistrySupplier<Item> SERPENT_SCALEMAIL_LEGGINGS = piece("serpent_scalemail_leggings", SERPENT_SCALEMAIL, ArmorItem.Type.LEGGINGS);
    public static final RegistrySupplier<Item> SERPENT_SCALEMAIL_BOOTS = piece("serpent_scalemail_boots", SERPENT_SCALEMAIL, ArmorItem.Type.BOOTS);
    public static final RegistrySupplier<Item> KNIGHT_SPIDER_CARAPACE_HELMET = piece("knight_spider_carapace_helmet", KNIGHT_SPIDER_CARAPACE, ArmorItem.Type.HELMET);
    public static final RegistrySupplier<Item> KNIGHT_SPIDER_CARAPACE_CHESTPLATE = piece("knight_spider_carapace_chestplate", KNIGHT_SPIDER_CARAPACE, ArmorItem.Type.CHESTPLATE);
    public static final RegistrySupplier<Item> KNIGHT_SPIDER_CARAPACE_LEGGINGS = piece("knight_spider_carapace_leggings", KNIGHT_SPIDER_CARAPACE, ArmorItem.Type.LEGGINGS);
    public static final RegistrySupplier<Item> KNIGHT_SPIDER_CARAPACE_BOOTS = piece("knight_spider_carapace_boots", KNIGHT_SPIDER_CARAPACE, ArmorItem.Type.BOOTS);
    public static final RegistrySupplier<Item> ARMORSAURUS_SCALEMAIL_HELMET = piece("armorsaurus_scalemail_helmet", ARMORSAURUS_SCALEMAIL, ArmorItem.Type.HELMET);
    public static final RegistrySupplier<Item> ARMORSAURUS_SCALEMAIL_CHESTPLATE = piece("armorsaurus_scalemail_chestplate", ARMORSAURUS_SCALEMAIL, ArmorItem.Type.CHESTPLATE);
    public static final RegistrySupplier<Item> ARMORSAURUS_SCALEMAIL_LEGGINGS = piece("armorsaurus_scalemail_leggings", ARMORSAURUS_SCALEMAIL, ArmorItem.Type.LEGGINGS);
    public static final RegistrySupplier<Item> ARMORSAURUS_SCALEMAIL_BOOTS = piece("armorsaurus_scalemail_boots", ARMORSAURUS_SCALEMAIL, ArmorItem.Type.BOOTS);

    private static RegistrySupplier<Item> piece(String name, Holder<ArmorMaterial> material, ArmorItem.Type type) {
        return TensuraRegistration.register(BuiltInRegistries.ITEM, name, new ArmorItem(material, type, new Item.Properties().stacksTo(1)));
    }

    /** A set's material: defense of helmet, chestplate, leggings, boots. */
    private static Holder<ArmorMaterial> material(String name, int helmet, int chestplate, int leggings, int boots) {
        return Holder.direct(new ArmorMaterial(Map.of(ArmorItem.Type.HELMET, helmet, ArmorItem.Type.CHESTPLATE, chestplate,
                ArmorItem.Type.LEGGINGS, leggings, ArmorItem.Type.BOOTS, boots), 10, SoundEvents.ARMOR_EQUIP_LEATHER,
                () -> Ingredient.EMPTY, List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("tensura", name))), 0.0F, 0.0F));
    }
}
