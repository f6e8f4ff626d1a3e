// Stand-in for Mysticism's LesserElementalRace: only what Tensura Minesura calls (an elemental race).
package io.github.Memoires.mysticism.race.elemental;

import io.github.manasmods.tensura.race.template.DefaultRace;

public class LesserElementalRace extends DefaultRace {
    public LesserElementalRace() {
        super(Difficulty.INTERMEDIATE);
    }
}
