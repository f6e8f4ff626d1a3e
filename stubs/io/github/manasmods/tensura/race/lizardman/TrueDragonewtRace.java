// Stand-in for Tensura Reincarnated's TrueDragonewtRace: only what Tensura Minesura calls.
package io.github.manasmods.tensura.race.lizardman;

public class TrueDragonewtRace {
}
