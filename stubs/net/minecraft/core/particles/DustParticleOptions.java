// Stand-in for Minecraft's DustParticleOptions: only what Tensura Minesura calls.
package net.minecraft.core.particles;

public class DustParticleOptions {
}
