/*
 * Declares the mod's particle types in a NeoForge DeferredRegister, which creates them only after
 * init attaches it to the mod event bus.
 */
package com.daltario.tensura_minesura.registry.particle;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModParticles {
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "tensura_minesura");

    /**
     * SimpleParticleType(false) leaves the client's particle limiter in force for wonder_soul.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> WONDER_SOUL =
            PARTICLES.register("wonder_soul", () -> new SimpleParticleType(false));

    public static void init(IEventBus modEventBus) {
        PARTICLES.register(modEventBus);
    }
}
