// Stand-in for Tensura Reincarnated's HumanRace: only what Tensura Minesura calls.
package io.github.manasmods.tensura.race.human;

public class HumanRace {
}
