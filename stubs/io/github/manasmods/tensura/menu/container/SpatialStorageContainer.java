// Stand-in for Tensura Reincarnated's SpatialStorageContainer: only what Tensura Minesura calls.
package io.github.manasmods.tensura.menu.container;

public class SpatialStorageContainer {
}
