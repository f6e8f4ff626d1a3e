// Stand-in for Minecraft's CreativeModeTabs: only what Tensura Minesura calls.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The vanilla tabs the mod names, each registered (with no items of its own here) as minecraft:<name>. */
public class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> BUILDING_BLOCKS = create("building_blocks");
    public static final ResourceKey<CreativeModeTab> COMBAT = create("combat");
    public static final ResourceKey<CreativeModeTab> TOOLS_AND_UTILITIES = create("tools_and_utilities");
    public static final ResourceKey<CreativeModeTab> INGREDIENTS = create("ingredients");

    private static ResourceKey<CreativeModeTab> create(String name) {
        ResourceKey<CreativeModeTab> key = ResourceKey.create(Registries.CREATIVE_MODE_TAB, ResourceLocation.withDefaultNamespace(name));
        Registry.register(BuiltInRegistries.<CreativeModeTab>registry(Registries.CREATIVE_MODE_TAB.location()), key.location(),
                CreativeModeTab.builder().title(Component.translatable("itemGroup." + name)).build());
        return key;
    }
}
