// Stand-in for Mysticism's MajinLordRace: only what Tensura Minesura calls.
package io.github.Memoires.mysticism.race.elemental;

public class MajinLordRace {
}
