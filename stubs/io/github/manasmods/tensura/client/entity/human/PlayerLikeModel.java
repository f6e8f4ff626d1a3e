// Stand-in for Tensura Reincarnated's PlayerLikeModel: only what Tensura Minesura calls.
package io.github.manasmods.tensura.client.entity.human;

public class PlayerLikeModel {
}
