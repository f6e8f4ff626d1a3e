// Stand-in for Tensura Reincarnated's LizardmanRace: only what Tensura Minesura calls.
package io.github.manasmods.tensura.race.lizardman;

public class LizardmanRace {
}
