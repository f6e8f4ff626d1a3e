// Stand-in for Tensura Reincarnated's TensuraDataComponents: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.item.misc;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.registry.TensuraRegistration;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;

public class TensuraDataComponents {
    /**
     * Built with no codec, so these values are neither saved with the item nor synced, unlike the
     * real components.
     */
    public static final RegistrySupplier<DataComponentType<Double>> EP = TensuraRegistration.register(BuiltInRegistries.DATA_COMPONENT_TYPE, "ep", DataComponentType.<Double>builder().build());
    public static final RegistrySupplier<DataComponentType<Double>> EP_DURABILITY = TensuraRegistration.register(BuiltInRegistries.DATA_COMPONENT_TYPE, "ep_durability", DataComponentType.<Double>builder().build());
    public static final RegistrySupplier<DataComponentType<Double>> EP_GAIN = TensuraRegistration.register(BuiltInRegistries.DATA_COMPONENT_TYPE, "ep_gain", DataComponentType.<Double>builder().build());
    public static final RegistrySupplier<DataComponentType<Double>> MAX_EP = TensuraRegistration.register(BuiltInRegistries.DATA_COMPONENT_TYPE, "max_ep", DataComponentType.<Double>builder().build());
    public static final RegistrySupplier<DataComponentType<String>> OWNER = TensuraRegistration.register(BuiltInRegistries.DATA_COMPONENT_TYPE, "owner", DataComponentType.<String>builder().build());
}
