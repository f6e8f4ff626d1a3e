// Stand-in for Tensura Reincarnated's MainScreen: only what Tensura Minesura calls.
package io.github.manasmods.tensura.client.screen;

public class MainScreen {
}
