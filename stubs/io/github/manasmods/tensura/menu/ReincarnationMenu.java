// Stand-in for Tensura Reincarnated's ReincarnationMenu: only what Tensura Minesura calls.
package io.github.manasmods.tensura.menu;

public class ReincarnationMenu {
}
