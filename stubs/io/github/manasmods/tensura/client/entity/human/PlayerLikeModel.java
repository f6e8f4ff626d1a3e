// Stand-in for Tensura Reincarnated's PlayerLikeModel: only what Tensura Minesura calls.
package io.github.manasmods.tensura.client.entity.human;

import io.github.manasmods.tensura.entity.template.PlayerLikeEntity;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;

/** The player model, for player-like creatures. */
public class PlayerLikeModel<T extends PlayerLikeEntity> extends PlayerModel<T> {
    public PlayerLikeModel(ModelPart root, boolean slim) {
        super(root, slim);
    }
}
