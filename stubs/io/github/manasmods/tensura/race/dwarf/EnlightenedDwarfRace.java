// Stand-in for Tensura Reincarnated's EnlightenedDwarfRace: the dwarf evolution Tensura Minesura names (tensura:enlightened_dwarf).
package io.github.manasmods.tensura.race.dwarf;

public class EnlightenedDwarfRace extends DwarfRace {
    public EnlightenedDwarfRace() {
        super(Difficulty.INTERMEDIATE);
    }
}
