// Stand-in for Tensura Reincarnated's GhoulRace: only what Tensura Minesura calls.
package io.github.manasmods.tensura.race.vampire;

import io.github.manasmods.tensura.race.human.HumanRace;

public class GhoulRace extends HumanRace {
    public GhoulRace() {
        super(Difficulty.INTERMEDIATE);
    }

    protected GhoulRace(Difficulty difficulty) {
        super(difficulty);
    }
}
