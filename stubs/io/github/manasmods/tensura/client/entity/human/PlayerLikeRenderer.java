// Stand-in for Tensura Reincarnated's PlayerLikeRenderer: only what Tensura Minesura calls.
package io.github.manasmods.tensura.client.entity.human;

public class PlayerLikeRenderer<T> {
}
