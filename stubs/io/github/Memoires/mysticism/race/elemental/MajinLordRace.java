// Stand-in for Mysticism's MajinLordRace: only what Tensura Minesura calls (an elemental race).
package io.github.Memoires.mysticism.race.elemental;

import io.github.manasmods.tensura.race.template.DefaultRace;

public class MajinLordRace extends DefaultRace {
    public MajinLordRace() {
        super(Difficulty.HARD);
    }
}
