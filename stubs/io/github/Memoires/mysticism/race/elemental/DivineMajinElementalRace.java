// Stand-in for Mysticism's DivineMajinElementalRace: only what Tensura Minesura calls.
package io.github.Memoires.mysticism.race.elemental;

public class DivineMajinElementalRace {
}
