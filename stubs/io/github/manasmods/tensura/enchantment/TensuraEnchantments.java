// Stand-in for Tensura Reincarnated's TensuraEnchantments: only what Tensura Minesura calls.
package io.github.manasmods.tensura.enchantment;

import io.github.manasmods.tensura.registry.TensuraRegistration;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;

public class TensuraEnchantments {
    public static final ResourceKey<Enchantment> BARRIER_PIERCING = register("barrier_piercing", new Enchantment(5).withArmorEffectiveness(-0.2F));
    public static final ResourceKey<Enchantment> CRUSHING = register("crushing", 3);
    public static final ResourceKey<Enchantment> ELEMENTAL_BOOST = register("elemental_boost", 3);
    public static final ResourceKey<Enchantment> ENERGY_STEAL = register("energy_steal", 3);
    public static final ResourceKey<Enchantment> HOLY_WEAPON = register("holy_weapon", 1);
    public static final ResourceKey<Enchantment> INTANGIBILITY = register("intangibility", new Enchantment(1).withArmorEffectiveness(-1.0F));
    public static final ResourceKey<Enchantment> SEVERANCE = register("severance", 5);
    public static final ResourceKey<Enchantment> SLOTTING = register("slotting", 3);
    public static final ResourceKey<Enchantment> SOUL_EATER = register("soul_eater", 3);
    public static final ResourceKey<Enchantment> STURDY = register("sturdy", 3);
    public static final ResourceKey<Enchantment> SWIFT = register("swift", 3);
    public static final ResourceKey<Enchantment> TSUKUMOGAMI = register("tsukumogami", 1);

    /** Makes the key and registers the enchantment (with its max level) under tensura:name. */
    private static ResourceKey<Enchantment> register(String name, int maxLevel) {
        return register(name, new Enchantment(maxLevel));
    }

    private static ResourceKey<Enchantment> register(String name, Enchantment enchantment) {
        ResourceKey<Enchantment> key = ResourceKey.create(Registries.ENCHANTMENT, TensuraRegistration.id(name));
        Registry<Enchantment> registry = BuiltInRegistries.registry(Registries.ENCHANTMENT.location());
        Registry.register(registry, key.location(), enchantment);
        return key;
    }
}
