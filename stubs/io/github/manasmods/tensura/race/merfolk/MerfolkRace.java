// Stand-in for Tensura Reincarnated's MerfolkRace: only what Tensura Minesura calls.
package io.github.manasmods.tensura.race.merfolk;

public class MerfolkRace {
}
