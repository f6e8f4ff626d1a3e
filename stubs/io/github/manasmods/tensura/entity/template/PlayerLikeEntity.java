// Stand-in for Tensura Reincarnated's PlayerLikeEntity: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.template;

public class PlayerLikeEntity {
}
