// Stand-in for Tensura Reincarnated's PlayerLikeEntity: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.template;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A humanoid creature shaped like a player. */
public class PlayerLikeEntity extends TensuraTamableEntity {
    public PlayerLikeEntity(EntityType<? extends PlayerLikeEntity> type, Level level) {
        super(type, level);
    }
}
