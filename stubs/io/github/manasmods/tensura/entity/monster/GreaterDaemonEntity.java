// Stand-in for Tensura Reincarnated's GreaterDaemonEntity: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.monster;

import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/** A greater daemon: a strong tamable monster. */
public class GreaterDaemonEntity extends TensuraTamableEntity {
    public GreaterDaemonEntity(EntityType<? extends GreaterDaemonEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder setAttributes() {
        return TensuraTamableEntity.setAttributes()
                .add(Attributes.MAX_HEALTH, 200.0D)
                .add(Attributes.ATTACK_DAMAGE, 20.0D)
                .add(Attributes.ARMOR, 15.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.3D)
                .add(Attributes.FOLLOW_RANGE, 32.0D);
    }
}
