// Stand-in for Tensura Reincarnated's IfritEntity: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.monster;

import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class IfritEntity extends TensuraTamableEntity {
    public IfritEntity(EntityType<? extends IfritEntity> type, Level level) {
        super(type, level);
    }
}
