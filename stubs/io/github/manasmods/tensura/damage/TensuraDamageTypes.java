// Stand-in for Tensura Reincarnated's TensuraDamageTypes: only what Tensura Minesura calls.
package io.github.manasmods.tensura.damage;

import io.github.manasmods.tensura.registry.TensuraRegistration;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class TensuraDamageTypes {
    public static final ResourceKey<DamageType> AURA_BULLET = register("aura_bullet");
    public static final ResourceKey<DamageType> AURA_SLASH = register("aura_slash");
    public static final ResourceKey<DamageType> BLACK_LIGHTNING = register("black_lightning");
    public static final ResourceKey<DamageType> BURN = register("burn");
    public static final ResourceKey<DamageType> DARKNESS_ELEMENTAL = register("darkness_elemental");
    public static final ResourceKey<DamageType> DISINTEGRATION = register("disintegration");
    public static final ResourceKey<DamageType> EARTH_ELEMENTAL = register("earth_elemental");
    public static final ResourceKey<DamageType> ENERGY_DRAIN = register("energy_drain");
    public static final ResourceKey<DamageType> ENERGY_SOURCE_LOST = register("energy_source_lost");
    public static final ResourceKey<DamageType> FATAL_POISON = register("fatal_poison");
    public static final ResourceKey<DamageType> FIRE_ELEMENTAL = register("fire_elemental");
    public static final ResourceKey<DamageType> GRAVITY_ELEMENTAL = register("gravity_elemental");
    public static final ResourceKey<DamageType> HOLY_DAMAGE = register("holy_damage");
    public static final ResourceKey<DamageType> ICE_ELEMENTAL = register("ice_elemental");
    public static final ResourceKey<DamageType> LIGHTNING_ELEMENTAL = register("lightning_elemental");
    public static final ResourceKey<DamageType> LIGHT_ELEMENTAL = register("light_elemental");
    public static final ResourceKey<DamageType> MAGICULE_POISON = register("magicule_poison");
    public static final ResourceKey<DamageType> MAGIC_GENERIC = register("magic_generic");
    public static final ResourceKey<DamageType> MIND_CRUSH = register("mind_crush");
    public static final ResourceKey<DamageType> POISONOUS_BREATH = register("poisonous_breath");
    public static final ResourceKey<DamageType> SEVERANCE = register("severance");
    public static final ResourceKey<DamageType> SOUL_CONSUMED = register("soul_consumed");
    public static final ResourceKey<DamageType> SOUL_SCATTER = register("soul_scatter");
    public static final ResourceKey<DamageType> SPACE_ELEMENTAL = register("space_elemental");
    public static final ResourceKey<DamageType> WATER_BLADE = register("water_blade");
    public static final ResourceKey<DamageType> WATER_BREATH = register("water_breath");
    public static final ResourceKey<DamageType> WATER_ELEMENTAL = register("water_elemental");
    public static final ResourceKey<DamageType> WICKED_LIGHT_RAY = register("wicked_light_ray");
    public static final ResourceKey<DamageType> WIND_BREATH = register("wind_breath");
    public static final ResourceKey<DamageType> WIND_ELEMENTAL = register("wind_elemental");

    /** Makes the key and registers its damage type (message id = the name) under tensura:name. */
    private static ResourceKey<DamageType> register(String name) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, TensuraRegistration.id(name));
        Registry<DamageType> registry = BuiltInRegistries.registry(Registries.DAMAGE_TYPE.location());
        Registry.register(registry, key.location(), new DamageType(name));
        return key;
    }

    public static DamageSource getDamageSource(Level level, ResourceKey<DamageType> key) {
        return level.damageSources().source(key);
    }

    /** A source of that type dealt by entity (its attacker and direct entity). */
    public static DamageSource getEntityDamageSource(Level level, ResourceKey<DamageType> key, Entity entity) {
        return level.damageSources().source(key, entity);
    }
}
