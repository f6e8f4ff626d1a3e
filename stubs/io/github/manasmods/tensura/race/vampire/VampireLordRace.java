// Stand-in for Tensura Reincarnated's VampireLordRace: only what Tensura Minesura calls.
package io.github.manasmods.tensura.race.vampire;

public class VampireLordRace {
}
