// Stand-in for Minecraft's SimpleParticleType: only what Tensura Minesura calls.
package net.minecraft.core.particles;

public class SimpleParticleType {
}
