// Stand-in for Tensura Reincarnated's TensuraParticleHelper: only what Tensura Minesura calls.
package io.github.manasmods.tensura.particle;

public class TensuraParticleHelper {
}
