// Stand-in for Tensura Reincarnated's DefaultRace: only what Tensura Minesura calls.
package io.github.manasmods.tensura.race.template;

public class DefaultRace {
}
