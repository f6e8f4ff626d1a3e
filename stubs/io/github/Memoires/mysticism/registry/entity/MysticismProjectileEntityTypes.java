// Stand-in for Mysticism's MysticismProjectileEntityTypes: only what Tensura Minesura calls.
package io.github.Memoires.mysticism.registry.entity;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.magic.breath.BreathEntity;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public class MysticismProjectileEntityTypes {
    public static final RegistrySupplier<EntityType<BreathEntity>> DRACONIC_BREATH_PROJECTILE = register(
            "draconic_breath_projectile", EntityType.Builder.<BreathEntity>of(
                    (type, level) -> new BreathEntity(type, level, TensuraDamageTypes.FIRE_ELEMENTAL), MobCategory.MISC)
                    .sized(0.5F, 0.5F).build("draconic_breath_projectile"));

    private static <T extends EntityType<?>> RegistrySupplier<T> register(String name, T type) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("mysticism", name);
        Registry.register(BuiltInRegistries.ENTITY_TYPE, id, type);
        return new RegistrySupplier<>(id, type);
    }
}
