// Stand-in for Tensura Reincarnated's HumanRace: only what Tensura Minesura calls.
package io.github.manasmods.tensura.race.human;

import io.github.manasmods.tensura.race.template.DefaultRace;

public class HumanRace extends DefaultRace {
    public HumanRace() {
        super(Difficulty.EASY);
    }

    protected HumanRace(Difficulty difficulty) {
        super(difficulty);
    }
}
