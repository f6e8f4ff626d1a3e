// Stand-in for Minecraft's Enchantments: only what Tensura Minesura calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Keys of the vanilla enchantments; each key's enchantment is registered under it. */
public class Enchantments {
    public static final ResourceKey<Enchantment> PROTECTION = register("protection", new Enchantment(4));
    public static final ResourceKey<Enchantment> SHARPNESS = register("sharpness", new Enchantment(5, 0.5F));
    public static final ResourceKey<Enchantment> LOOTING = register("looting", new Enchantment(3));
    public static final ResourceKey<Enchantment> EFFICIENCY = register("efficiency", new Enchantment(5));
    public static final ResourceKey<Enchantment> UNBREAKING = register("unbreaking", new Enchantment(3));
    public static final ResourceKey<Enchantment> FORTUNE = register("fortune", new Enchantment(3));
    public static final ResourceKey<Enchantment> POWER = register("power", new Enchantment(5));
    public static final ResourceKey<Enchantment> INFINITY = register("infinity", new Enchantment(1));

    private static ResourceKey<Enchantment> register(String name, Enchantment enchantment) {
        ResourceKey<Enchantment> key = ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name));
        Registry.register(BuiltInRegistries.<Enchantment>registry(Registries.ENCHANTMENT.location()), key.location(), enchantment);
        return key;
    }

    /** Makes sure the vanilla enchantments are in their registry. */
    static void bootstrap() {
    }
}
