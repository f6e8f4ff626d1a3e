// Stand-in for Tensura Reincarnated's VampireOvercomerRace: only what Tensura Minesura calls.
package io.github.manasmods.tensura.race.vampire;

public class VampireOvercomerRace extends GhoulRace {
    public VampireOvercomerRace() {
        super(Difficulty.EXTREME);
    }
}
