// Stand-in for Tensura Reincarnated's GreaterDaemonEntity: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.monster;

public class GreaterDaemonEntity {
}
