// Stand-in for Tensura Reincarnated's TensuraParticleTypes: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.particle;

import dev.architectury.registry.registries.RegistrySupplier;
import net.minecraft.core.particles.SimpleParticleType;
import io.github.manasmods.tensura.registry.TensuraRegistration;
import net.minecraft.core.registries.BuiltInRegistries;

public class TensuraParticleTypes {
    public static final RegistrySupplier<SimpleParticleType> DARK_PURPLE_LIGHTNING_SPARK = TensuraRegistration.register(BuiltInRegistries.PARTICLE_TYPE, "dark_purple_lightning_spark", new SimpleParticleType(false));
    public static final RegistrySupplier<SimpleParticleType> LIGHTNING_SPARK = TensuraRegistration.register(BuiltInRegistries.PARTICLE_TYPE, "lightning_spark", new SimpleParticleType(false));
    public static final RegistrySupplier<SimpleParticleType> SOLAR_FLASH = TensuraRegistration.register(BuiltInRegistries.PARTICLE_TYPE, "solar_flash", new SimpleParticleType(false));
    public static final RegistrySupplier<SimpleParticleType> SOUL = TensuraRegistration.register(BuiltInRegistries.PARTICLE_TYPE, "soul", new SimpleParticleType(false));
}
