// Stand-in for Tensura Reincarnated's DwarfRace: the race Tensura Minesura recognises by its class name.
package io.github.manasmods.tensura.race.dwarf;

import io.github.manasmods.tensura.race.template.DefaultRace;

public class DwarfRace extends DefaultRace {
    public DwarfRace() {
        super(Difficulty.EASY);
    }

    protected DwarfRace(Difficulty difficulty) {
        super(difficulty);
    }
}
