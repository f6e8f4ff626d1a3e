// Stand-in for Tensura Reincarnated's TensuraParticleHelper: only what Tensura Minesura calls.
package io.github.manasmods.tensura.particle;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** Spawns particles on the server: particles are not drawn in this host, so nothing is done. */
public class TensuraParticleHelper {
    public static void spawnServerParticles(Level level, ParticleOptions particle, double x, double y, double z) {
    }

    public static void addServerParticlesAroundSelf(LivingEntity entity, ParticleOptions particle) {
    }

    public static void addServerParticlesAroundSelf(LivingEntity entity, ParticleOptions particle, double radius) {
    }

    public static void addServerAuraParticles(LivingEntity entity, ParticleOptions particle, int count, double speed,
                                              float radius) {
    }
}
