// Stand-in for Mysticism's ElementalLordRace: only what Tensura Minesura calls (an elemental race).
package io.github.Memoires.mysticism.race.elemental;

import io.github.manasmods.tensura.race.template.DefaultRace;

public class ElementalLordRace extends DefaultRace {
    public ElementalLordRace() {
        super(Difficulty.HARD);
    }
}
