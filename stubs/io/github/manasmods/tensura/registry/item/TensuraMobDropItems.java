// Stand-in for Tensura Reincarnated's TensuraMobDropItems: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.item;

import dev.architectury.registry.registries.RegistrySupplier;
import net.minecraft.world.item.Item;
import io.github.manasmods.tensura.registry.TensuraRegistration;
import net.minecraft.core.registries.BuiltInRegistries;

public class TensuraMobDropItems {
    /** Looked up by id as the raid boss's death drop. */
    public static final RegistrySupplier<Item> DAEMON_ESSENCE = TensuraRegistration.register(BuiltInRegistries.ITEM, "daemon_essence", new Item(new Item.Properties()));
    public static final RegistrySupplier<Item> HIGH_QUALITY_MAGIC_CRYSTAL = TensuraRegistration.register(BuiltInRegistries.ITEM, "high_quality_magic_crystal", new Item(new Item.Properties()));
}
