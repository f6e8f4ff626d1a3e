// Stand-in for Tensura Reincarnated's AirFlightArt: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability.battlewill.utility;

public class AirFlightArt {
}
