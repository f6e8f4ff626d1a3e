// Stand-in for Tensura Reincarnated's OverlayHandler: only what Tensura Minesura calls.
package io.github.manasmods.tensura.handler.client;

public class OverlayHandler {
}
