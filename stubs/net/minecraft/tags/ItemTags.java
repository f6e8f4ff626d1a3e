// Stand-in for Minecraft's ItemTags: only what Tensura Minesura calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemTags {
    public static final TagKey<Item> AXES = create("axes");
    public static final TagKey<Item> SWORDS = create("swords");
    public static final TagKey<Item> SWORD_ENCHANTABLE = create("enchantable/sword");

    static {
        // What the vanilla data pack puts in these tags.
        java.util.List<ResourceLocation> swords = new java.util.ArrayList<>();
        java.util.List<ResourceLocation> axes = new java.util.ArrayList<>();
        for (String tier : new String[] {"wooden", "stone", "golden", "iron", "diamond", "netherite"}) {
            swords.add(ResourceLocation.withDefaultNamespace(tier + "_sword"));
            axes.add(ResourceLocation.withDefaultNamespace(tier + "_axe"));
        }
        // In this stub the contents are fixed when the class loads; in Minecraft, data packs
        // supply tag contents and they change on reload.
        SWORDS.add(swords);
        SWORD_ENCHANTABLE.add(swords);
        AXES.add(axes);
    }

    private static TagKey<Item> create(String name) {
        return TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(name));
    }
}
