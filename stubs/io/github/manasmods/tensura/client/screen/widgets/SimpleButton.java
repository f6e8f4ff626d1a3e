// Stand-in for Tensura Reincarnated's SimpleButton: only what Tensura Minesura calls.
package io.github.manasmods.tensura.client.screen.widgets;

public class SimpleButton {
}
