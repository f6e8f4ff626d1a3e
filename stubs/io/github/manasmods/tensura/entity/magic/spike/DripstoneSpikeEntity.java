// Stand-in for Tensura Reincarnated's DripstoneSpikeEntity: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.magic.spike;

import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** A dripstone spike. */
public class DripstoneSpikeEntity extends MagicSpikeEntity {
    public DripstoneSpikeEntity(EntityType<? extends DripstoneSpikeEntity> type, Level level) {
        super(type, level);
    }

    public DripstoneSpikeEntity(Level level, LivingEntity owner) {
        super(TensuraEntityTypes.DRIPSTONE_SPIKE, level, owner);
    }
}
