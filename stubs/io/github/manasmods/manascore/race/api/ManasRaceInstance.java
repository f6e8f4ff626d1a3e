// Stand-in for ManasCore's ManasRaceInstance: only what Tensura Minesura calls.
package io.github.manasmods.manascore.race.api;

public class ManasRaceInstance {
}
