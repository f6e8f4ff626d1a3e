// Stand-in for Tensura Reincarnated's MiscEntityTypes: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.entity;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.magic.beam.BeamProjectile;
import io.github.manasmods.tensura.entity.magic.breath.BreathEntity;
import io.github.manasmods.tensura.entity.magic.field.MudHands;
import io.github.manasmods.tensura.registry.TensuraRegistration;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public class MiscEntityTypes {
    public static final RegistrySupplier<EntityType<BeamProjectile>> BLOOD_RAY = TensuraRegistration.register(
            BuiltInRegistries.ENTITY_TYPE, "blood_ray", EntityType.Builder.<BeamProjectile>of(
                    (type, level) -> new BeamProjectile(type, level, TensuraDamageTypes.DARKNESS_ELEMENTAL), MobCategory.MISC)
                    .sized(0.5F, 0.5F).build("blood_ray"));
    public static final RegistrySupplier<EntityType<BeamProjectile>> DARKNESS_CANNON = TensuraRegistration.register(
            BuiltInRegistries.ENTITY_TYPE, "darkness_cannon", EntityType.Builder.<BeamProjectile>of(
                    (type, level) -> new BeamProjectile(type, level, TensuraDamageTypes.DARKNESS_ELEMENTAL), MobCategory.MISC)
                    .sized(0.5F, 0.5F).build("darkness_cannon"));
    public static final RegistrySupplier<EntityType<BeamProjectile>> SOLAR_BEAM = TensuraRegistration.register(
            BuiltInRegistries.ENTITY_TYPE, "solar_beam", EntityType.Builder.<BeamProjectile>of(
                    (type, level) -> new BeamProjectile(type, level, TensuraDamageTypes.LIGHT_ELEMENTAL), MobCategory.MISC)
                    .sized(0.5F, 0.5F).build("solar_beam"));
    public static final RegistrySupplier<EntityType<BeamProjectile>> SPATIAL_RAY = TensuraRegistration.register(
            BuiltInRegistries.ENTITY_TYPE, "spatial_ray", EntityType.Builder.<BeamProjectile>of(
                    (type, level) -> new BeamProjectile(type, level, TensuraDamageTypes.SPACE_ELEMENTAL), MobCategory.MISC)
                    .sized(0.5F, 0.5F).build("spatial_ray"));
    public static final RegistrySupplier<EntityType<BreathEntity>> FLAME_BREATH = TensuraRegistration.register(
            BuiltInRegistries.ENTITY_TYPE, "flame_breath", EntityType.Builder.<BreathEntity>of(
                    (type, level) -> flame(new BreathEntity(type, level, TensuraDamageTypes.FIRE_ELEMENTAL)), MobCategory.MISC)
                    .sized(0.5F, 0.5F).build("flame_breath"));
    public static final RegistrySupplier<EntityType<BreathEntity>> POISONOUS_BREATH = TensuraRegistration.register(
            BuiltInRegistries.ENTITY_TYPE, "poisonous_breath", EntityType.Builder.<BreathEntity>of(
                    (type, level) -> new BreathEntity(type, level, TensuraDamageTypes.POISONOUS_BREATH), MobCategory.MISC)
                    .sized(0.5F, 0.5F).build("poisonous_breath"));
    public static final RegistrySupplier<EntityType<MudHands>> MUD_HANDS = TensuraRegistration.register(
            BuiltInRegistries.ENTITY_TYPE, "mud_hands",
            EntityType.Builder.<MudHands>of(MudHands::new, MobCategory.MISC).sized(1.0F, 1.0F).build("mud_hands"));

    /** A flame breath's damage is of the flame element. */
    private static BreathEntity flame(BreathEntity breath) {
        breath.setElement(io.github.manasmods.tensura.ability.magic.Element.FLAME);
        return breath;
    }
}
