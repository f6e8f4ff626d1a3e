// Stand-in for Tensura Reincarnated's VampireLordRace: only what Tensura Minesura calls.
package io.github.manasmods.tensura.race.vampire;

public class VampireLordRace extends GhoulRace {
    public VampireLordRace() {
        super(Difficulty.HARD);
    }
}
