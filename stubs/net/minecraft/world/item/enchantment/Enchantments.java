// Stand-in for Minecraft's Enchantments: only what Tensura Minesura calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;

/** Keys of the vanilla enchantments; each key's enchantment is registered under it, with the kind of items it supports. */
public class Enchantments {
    public static final ResourceKey<Enchantment> PROTECTION = register("protection", new Enchantment(4).supporting(s -> s.getItem() instanceof ArmorItem));
    public static final ResourceKey<Enchantment> SHARPNESS = register("sharpness", new Enchantment(5, 0.5F)
            .supporting(s -> s.getItem() instanceof SwordItem || s.getItem() instanceof AxeItem));
    public static final ResourceKey<Enchantment> LOOTING = register("looting", new Enchantment(3).supporting(s -> s.getItem() instanceof SwordItem));
    public static final ResourceKey<Enchantment> EFFICIENCY = register("efficiency", new Enchantment(5).supporting(s -> s.getItem() instanceof DiggerItem));
    public static final ResourceKey<Enchantment> UNBREAKING = register("unbreaking", new Enchantment(3).supporting(ItemStack::isDamageableItem));
    public static final ResourceKey<Enchantment> FORTUNE = register("fortune", new Enchantment(3).supporting(s -> s.getItem() instanceof DiggerItem));
    public static final ResourceKey<Enchantment> POWER = register("power", new Enchantment(5).supporting(s -> s.getItem() instanceof BowItem));
    public static final ResourceKey<Enchantment> INFINITY = register("infinity", new Enchantment(1).supporting(s -> s.getItem() instanceof BowItem));

    static {
        // What the vanilla data pack puts in the bow tag that the mod's bow enchantments support.
        net.minecraft.tags.TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace("enchantable/bow"))
                .add(java.util.List.of(ResourceLocation.withDefaultNamespace("bow")));
    }

    /**
     * Minecraft's constants are only keys, and its enchantments are loaded from data packs into a
     * per-world registry; this stub instead builds and registers each enchantment when the class
     * loads.
     */
    private static ResourceKey<Enchantment> register(String name, Enchantment enchantment) {
        ResourceKey<Enchantment> key = ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name));
        Registry.register(BuiltInRegistries.<Enchantment>registry(Registries.ENCHANTMENT.location()), key.location(), enchantment);
        return key;
    }

    /**
     * Registers the data-pack enchantments, as loading the data packs would: each file
     * data/&lt;namespace&gt;/enchantment/&lt;name&gt;.json becomes &lt;namespace&gt;:&lt;name&gt; with its max_level and supported_items.
     */
    public static void load(java.util.List<java.nio.file.Path> files) {
        Registry<Enchantment> registry = BuiltInRegistries.registry(Registries.ENCHANTMENT.location());
        for (java.nio.file.Path file : files) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getParent().getParent().getFileName().toString(),
                    file.getFileName().toString().replaceAll("\\.json$", ""));
            // An id that is already registered is skipped, so a file here cannot override a
            // vanilla enchantment as a Minecraft data pack can.
            if (registry.containsKey(id)) continue;
            try {
                com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(java.nio.file.Files.readString(file)).getAsJsonObject();
                String items = json.has("supported_items") ? json.get("supported_items").getAsString() : null;
                // Only max_level and supported_items are read. Minecraft's enchantment format also
                // has effects, weight and costs, which this stub ignores.
                Registry.register(registry, id, new Enchantment(json.has("max_level") ? json.get("max_level").getAsInt() : 1).supporting(
                        items == null ? stack -> true
                                : items.startsWith("#") ? stack -> stack.is(net.minecraft.tags.TagKey.create(Registries.ITEM, ResourceLocation.parse(items.substring(1))))
                                : stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(ResourceLocation.parse(items))));
            } catch (java.io.IOException e) {
                throw new IllegalStateException("Could not read " + file, e);
            }
        }
    }

    /** Makes sure the vanilla enchantments are in their registry. */
    static void bootstrap() {
    }
}
