// Stand-in for Mysticism's DivineMajinElementalRace: only what Tensura Minesura calls (an elemental race).
package io.github.Memoires.mysticism.race.elemental;

import io.github.manasmods.tensura.race.template.DefaultRace;

public class DivineMajinElementalRace extends DefaultRace {
    public DivineMajinElementalRace() {
        super(Difficulty.EXTREME);
    }
}
