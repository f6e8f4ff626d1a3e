// Stand-in for Mysticism's DivineElementalRace: only what Tensura Minesura calls (a race, registered as mysticism:divine_elemental).
package io.github.Memoires.mysticism.race.elemental;

import io.github.manasmods.tensura.race.template.DefaultRace;

public class DivineElementalRace extends DefaultRace {
    public DivineElementalRace() {
        super(Difficulty.EXTREME);
    }
}
