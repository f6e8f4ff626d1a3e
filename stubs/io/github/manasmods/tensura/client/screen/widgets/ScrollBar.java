// Stand-in for Tensura Reincarnated's ScrollBar: only what Tensura Minesura calls.
package io.github.manasmods.tensura.client.screen.widgets;

public class ScrollBar {
}
