// Stand-in for Tensura Reincarnated's ExpandedEditBox: only what Tensura Minesura calls.
package io.github.manasmods.tensura.client.screen.widgets;

public class ExpandedEditBox {
}
