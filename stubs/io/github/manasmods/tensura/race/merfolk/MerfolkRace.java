// Stand-in for Tensura Reincarnated's MerfolkRace: only what Tensura Minesura calls.
package io.github.manasmods.tensura.race.merfolk;

import io.github.manasmods.tensura.race.template.DefaultRace;

public class MerfolkRace extends DefaultRace {
    public MerfolkRace() {
        super(Difficulty.INTERMEDIATE);
    }
}
