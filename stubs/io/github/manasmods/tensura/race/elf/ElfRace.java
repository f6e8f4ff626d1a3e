// Stand-in for Tensura Reincarnated's ElfRace: only what Tensura Minesura calls.
package io.github.manasmods.tensura.race.elf;

public class ElfRace {
}
