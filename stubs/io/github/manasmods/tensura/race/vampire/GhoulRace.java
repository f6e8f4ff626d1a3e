// Stand-in for Tensura Reincarnated's GhoulRace: only what Tensura Minesura calls.
package io.github.manasmods.tensura.race.vampire;

public class GhoulRace {
}
