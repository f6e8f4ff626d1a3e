// Stand-in for Tensura Reincarnated's ShinRyuseiEntity: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.human;

import io.github.manasmods.tensura.entity.template.PlayerLikeEntity;
import io.github.manasmods.tensura.entity.template.subclass.IOtherworlder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ShinRyuseiEntity extends PlayerLikeEntity implements IOtherworlder {
    public ShinRyuseiEntity(EntityType<? extends ShinRyuseiEntity> type, Level level) {
        super(type, level);
    }
}
