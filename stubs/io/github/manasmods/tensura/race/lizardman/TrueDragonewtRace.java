// Stand-in for Tensura Reincarnated's TrueDragonewtRace: only what Tensura Minesura calls.
package io.github.manasmods.tensura.race.lizardman;

import io.github.manasmods.tensura.race.template.DefaultRace;

public class TrueDragonewtRace extends DefaultRace {
    public TrueDragonewtRace() {
        super(Difficulty.HARD);
    }
}
