// Stand-in for Tensura Reincarnated's DragonewtRace: only what Tensura Minesura calls.
package io.github.manasmods.tensura.race.lizardman;

import io.github.manasmods.tensura.race.template.DefaultRace;

public class DragonewtRace extends DefaultRace {
    public DragonewtRace() {
        super(Difficulty.HARD);
    }
}
