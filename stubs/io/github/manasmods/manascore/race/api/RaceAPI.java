// Stand-in for ManasCore's RaceAPI: only what Tensura Minesura calls.
package io.github.manasmods.manascore.race.api;

public class RaceAPI {
}
