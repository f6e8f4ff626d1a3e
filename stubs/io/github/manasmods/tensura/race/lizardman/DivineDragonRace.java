// Stand-in for Tensura Reincarnated's DivineDragonRace: only what Tensura Minesura calls.
package io.github.manasmods.tensura.race.lizardman;

public class DivineDragonRace {
}
