// Stand-in for Tensura Reincarnated's SimpleScreen: only what Tensura Minesura calls.
package io.github.manasmods.tensura.client.screen.templates;

public class SimpleScreen {
}
