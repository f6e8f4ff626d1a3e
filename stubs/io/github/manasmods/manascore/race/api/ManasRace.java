// Stand-in for ManasCore's ManasRace: only what Tensura Minesura calls.
package io.github.manasmods.manascore.race.api;

public class ManasRace {
    public static enum Difficulty {
        ;
    }
}
