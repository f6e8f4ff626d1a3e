// Stand-in for Mysticism's LesserElementalRace: only what Tensura Minesura calls.
package io.github.Memoires.mysticism.race.elemental;

public class LesserElementalRace {
}
