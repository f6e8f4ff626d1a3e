// Stand-in for Minecraft's BuiltInRegistries: keeps every registry by name (contract 1).
package net.minecraft.core.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

public class BuiltInRegistries {
    private static final Map<ResourceLocation, Registry<?>> REGISTRIES = new ConcurrentHashMap<>();

    public static final Registry<Item> ITEM = defaulted("item", "air");
    public static final Registry<Block> BLOCK = defaulted("block", "air");
    public static final Registry<Fluid> FLUID = defaulted("fluid", "empty");
    public static final Registry<MobEffect> MOB_EFFECT = registry(ResourceLocation.withDefaultNamespace("mob_effect"));
    /**
     * This registry is built like the others here, without a default entry; Minecraft's
     * entity-type registry defaults to pig.
     */
    public static final Registry<EntityType<?>> ENTITY_TYPE = registry(ResourceLocation.withDefaultNamespace("entity_type"));
    public static final Registry<SoundEvent> SOUND_EVENT = registry(ResourceLocation.withDefaultNamespace("sound_event"));
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = registry(ResourceLocation.withDefaultNamespace("particle_type"));
    public static final Registry<Attribute> ATTRIBUTE = registry(ResourceLocation.withDefaultNamespace("attribute"));
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = registry(ResourceLocation.withDefaultNamespace("data_component_type"));

    private static <T> Registry<T> defaulted(String name, String defaultPath) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        Registry<T> reg = new Registry<>(id, ResourceLocation.withDefaultNamespace(defaultPath));
        REGISTRIES.put(id, reg);
        return reg;
    }

    /** The registry of that name, created empty if absent. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> registry(ResourceLocation name) {
        // An unknown name creates and keeps a new empty registry here; in Minecraft the root
        // registry simply has no entry for such a name.
        return (Registry<T>) REGISTRIES.computeIfAbsent(name, Registry::new);
    }

    public static Map<ResourceLocation, Registry<?>> all() {
        return REGISTRIES;
    }
}
