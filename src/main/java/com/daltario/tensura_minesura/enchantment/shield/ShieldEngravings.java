package com.daltario.tensura_minesura.enchantment.shield;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;

/** Registry keys for the shield engraving enchantments. */
public final class ShieldEngravings {

    private ShieldEngravings() {
    }

    /** Key of the Aura Guard engraving enchantment. */
    public static final ResourceKey<Enchantment> AURA_GUARD = ResourceKey.create(Registries.ENCHANTMENT,
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "aura_guard"));

}
