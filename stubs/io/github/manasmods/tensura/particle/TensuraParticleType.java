// Stand-in for Tensura Reincarnated's TensuraParticleType: only what Tensura Minesura calls.
package io.github.manasmods.tensura.particle;

public class TensuraParticleType {
}
