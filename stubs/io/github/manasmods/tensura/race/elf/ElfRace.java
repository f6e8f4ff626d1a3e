// Stand-in for Tensura Reincarnated's ElfRace: only what Tensura Minesura calls.
package io.github.manasmods.tensura.race.elf;

import io.github.manasmods.tensura.race.template.DefaultRace;

public class ElfRace extends DefaultRace {
    public ElfRace() {
        super(Difficulty.EASY);
    }

    /** An evolved elf (enlightened elf, elf saint, divine elf). */
    public ElfRace(Difficulty difficulty) {
        super(difficulty);
    }
}
