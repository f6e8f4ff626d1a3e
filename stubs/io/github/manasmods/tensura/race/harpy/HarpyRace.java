// Stand-in for Tensura Reincarnated's HarpyRace: only what Tensura Minesura calls.
package io.github.manasmods.tensura.race.harpy;

public class HarpyRace {
}
