// Stand-in for Mysticism's DivineElementalRace: only what Tensura Minesura calls.
package io.github.Memoires.mysticism.race.elemental;

public class DivineElementalRace {
}
