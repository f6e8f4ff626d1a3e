// Stand-in for Tensura Reincarnated's GoblinRace: the race Tensura Minesura recognises by its class name.
package io.github.manasmods.tensura.race.goblin;

import io.github.manasmods.tensura.race.template.DefaultRace;

public class GoblinRace extends DefaultRace {
    public GoblinRace() {
        super(Difficulty.EASY);
    }
}
