// Stand-in for ManasCore's Races: only what Tensura Minesura calls.
package io.github.manasmods.manascore.race.api;

public class Races {
}
