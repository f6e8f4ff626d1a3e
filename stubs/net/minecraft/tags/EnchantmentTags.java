// Stand-in for Minecraft's EnchantmentTags: only what Tensura Minesura calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;

public class EnchantmentTags {
    /**
     * No members until added; the game loads them.
     */
    public static final TagKey<Enchantment> CURSE = create("curse");

    private static TagKey<Enchantment> create(String name) {
        return TagKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name));
    }
}
