package com.daltario.tensura_minesura.enchantment.bow;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Resource keys for the bow-class engravings.
 */
public final class BowEngravings {

    /**
     * This class holds only constants and is never instantiated.
     */
    private BowEngravings() {}

    /** "Marked Prey": targets hit glow, are slowed, and take double arrow damage for a brief window. */
    public static final ResourceKey<Enchantment> MARKED_PREY = create("marked_prey");

    /** "Jet Arrow": arrows fly with a velocity multiplier on launch. */
    public static final ResourceKey<Enchantment> JET_ARROW = create("jet_arrow");

    /** "Ricochet": arrows bounce up to one time per level between nearby enemies. */
    public static final ResourceKey<Enchantment> RICOCHET = create("ricochet");

    /**
     * Each key resolves to an id like "tensura_minesura:ricochet" in the enchantment registry, so
     * the enchantment definition must use that same id.
     */
    private static ResourceKey<Enchantment> create(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath("tensura_minesura", name));
    }
}
