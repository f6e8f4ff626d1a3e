// Stand-in for Tensura Reincarnated's ScreenHelper: only what Tensura Minesura calls.
package io.github.manasmods.tensura.util.client;

public class ScreenHelper {
}
