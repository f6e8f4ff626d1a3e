// Stand-in for Tensura Reincarnated's DivineDragonRace: only what Tensura Minesura calls.
package io.github.manasmods.tensura.race.lizardman;

import io.github.manasmods.tensura.race.template.DefaultRace;

public class DivineDragonRace extends DefaultRace {
    public DivineDragonRace() {
        super(Difficulty.EXTREME);
    }
}
