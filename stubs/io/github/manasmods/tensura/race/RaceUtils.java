// Stand-in for Tensura Reincarnated's RaceUtils: only what Tensura Minesura calls.
package io.github.manasmods.tensura.race;

public class RaceUtils {
}
