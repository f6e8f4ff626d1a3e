// Stand-in for Tensura Reincarnated's EarthSpikesMagic: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability.magic.spiritual.earth;

public class EarthSpikesMagic {
}
