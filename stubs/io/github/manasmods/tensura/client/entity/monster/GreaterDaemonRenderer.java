// Stand-in for Tensura Reincarnated's GreaterDaemonRenderer: only what Tensura Minesura calls.
package io.github.manasmods.tensura.client.entity.monster;

public class GreaterDaemonRenderer {
}
