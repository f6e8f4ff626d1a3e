// Stand-in for Mysticism's ElementalLordRace: only what Tensura Minesura calls.
package io.github.Memoires.mysticism.race.elemental;

public class ElementalLordRace {
}
