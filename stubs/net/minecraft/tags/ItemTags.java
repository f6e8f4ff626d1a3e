// Stand-in for Minecraft's ItemTags: only what Tensura Minesura calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemTags {
    public static final TagKey<Item> AXES = create("axes");
    public static final TagKey<Item> SWORDS = create("swords");
    public static final TagKey<Item> SWORD_ENCHANTABLE = create("enchantable/sword");

    private static TagKey<Item> create(String name) {
        return TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(name));
    }
}
