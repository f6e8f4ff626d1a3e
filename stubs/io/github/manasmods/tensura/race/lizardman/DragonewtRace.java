// Stand-in for Tensura Reincarnated's DragonewtRace: only what Tensura Minesura calls.
package io.github.manasmods.tensura.race.lizardman;

public class DragonewtRace {
}
