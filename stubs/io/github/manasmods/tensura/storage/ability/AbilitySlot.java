// Stand-in for Tensura Reincarnated's AbilitySlot: only what Tensura Minesura calls.
package io.github.manasmods.tensura.storage.ability;

public class AbilitySlot {
}
