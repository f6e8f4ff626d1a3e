// Stand-in for Tensura Reincarnated's OgreRace: only what Tensura Minesura calls.
package io.github.manasmods.tensura.race.ogre;

public class OgreRace {
}
