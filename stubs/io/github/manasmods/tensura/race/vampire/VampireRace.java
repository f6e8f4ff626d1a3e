// Stand-in for Tensura Reincarnated's VampireRace: only what Tensura Minesura calls.
package io.github.manasmods.tensura.race.vampire;

public class VampireRace extends GhoulRace {
    public VampireRace() {
        super(Difficulty.HARD);
    }
}
