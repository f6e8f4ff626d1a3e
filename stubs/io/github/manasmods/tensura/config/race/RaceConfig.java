// Stand-in for Tensura Reincarnated's RaceConfig: only what Tensura Minesura calls.
package io.github.manasmods.tensura.config.race;

public class RaceConfig {
    public static class Default {
    }
}
