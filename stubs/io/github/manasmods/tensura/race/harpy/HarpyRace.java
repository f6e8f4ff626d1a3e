// Stand-in for Tensura Reincarnated's HarpyRace: only what Tensura Minesura calls.
package io.github.manasmods.tensura.race.harpy;

import io.github.manasmods.tensura.race.template.DefaultRace;

public class HarpyRace extends DefaultRace {
    public HarpyRace() {
        super(Difficulty.INTERMEDIATE);
    }
}
