// Stand-in for Tensura Reincarnated's TensuraParticleUtils: only what Tensura Minesura calls.
package io.github.manasmods.tensura.particle;

public class TensuraParticleUtils {
}
