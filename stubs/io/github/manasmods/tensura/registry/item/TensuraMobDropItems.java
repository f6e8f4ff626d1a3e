// Stand-in for Tensura Reincarnated's TensuraMobDropItems: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.item;

import dev.architectury.registry.registries.RegistrySupplier;
import net.minecraft.world.item.Item;
import io.github.manasmods.tensura.registry.TensuraRegistration;
import net.minecraft.core.registries.BuiltInRegistries;

public class TensuraMobDropItems {
    public static final RegistrySupplier<Item> HIGH_QUALITY_MAGIC_CRYSTAL = TensuraRegistration.register(BuiltInRegistries.ITEM, "high_quality_magic_crystal", new Item(new Item.Properties()));
}
