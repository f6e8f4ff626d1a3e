// Stand-in for Tensura Reincarnated's LizardmanRace: only what Tensura Minesura calls.
package io.github.manasmods.tensura.race.lizardman;

import io.github.manasmods.tensura.race.template.DefaultRace;

public class LizardmanRace extends DefaultRace {
    public LizardmanRace() {
        super(Difficulty.INTERMEDIATE);
    }
}
