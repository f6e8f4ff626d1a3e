// Stand-in for Tensura Reincarnated's ReincarnationScreen: only what Tensura Minesura calls.
package io.github.manasmods.tensura.client.screen;

public class ReincarnationScreen {
}
