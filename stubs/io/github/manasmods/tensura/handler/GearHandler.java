// Stand-in for Tensura Reincarnated's GearHandler: only what Tensura Minesura calls.
package io.github.manasmods.tensura.handler;

public class GearHandler {
}
