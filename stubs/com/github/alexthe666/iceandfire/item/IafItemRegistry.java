// Stand-in for Ice and Fire's item registry: only its three dragon hearts, plain items Tensura Minesura's Little Hero eats.
package com.github.alexthe666.iceandfire.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** Ice and Fire installed alongside: its dragon hearts are registered as iceandfire:<kind>_dragon_heart. */
public class IafItemRegistry {
    public static final Item FIRE_DRAGON_HEART = register("fire_dragon_heart");
    public static final Item ICE_DRAGON_HEART = register("ice_dragon_heart");
    public static final Item LIGHTNING_DRAGON_HEART = register("lightning_dragon_heart");

    private static Item register(String name) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("iceandfire", name), new Item(new Item.Properties()));
    }
}
