// Stand-in for Tensura Reincarnated's SmithingBenchMenu: only what Tensura Minesura calls.
package io.github.manasmods.tensura.menu;

public class SmithingBenchMenu {
}
