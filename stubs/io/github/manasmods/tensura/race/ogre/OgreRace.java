// Stand-in for Tensura Reincarnated's OgreRace: only what Tensura Minesura calls.
package io.github.manasmods.tensura.race.ogre;

import io.github.manasmods.tensura.race.template.DefaultRace;

public class OgreRace extends DefaultRace {
    public OgreRace() {
        super(Difficulty.INTERMEDIATE);
    }
}
