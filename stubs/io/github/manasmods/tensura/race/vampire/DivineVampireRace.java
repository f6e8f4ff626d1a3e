// Stand-in for Tensura Reincarnated's DivineVampireRace: only what Tensura Minesura calls.
package io.github.manasmods.tensura.race.vampire;

public class DivineVampireRace extends GhoulRace {
    public DivineVampireRace() {
        super(Difficulty.EXTREME);
    }
}
