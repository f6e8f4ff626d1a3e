// Stand-in for Tensura Reincarnated's MudHands: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.magic.field;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Hands of mud that hold the living entities standing in them still, for LIFE ticks. */
public class MudHands extends Entity {
    private static final int LIFE = 100;

    public MudHands(EntityType<? extends MudHands> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level() == null || this.level().isClientSide()) return;
        if (this.tickCount >= LIFE) {
            this.discard();
            return;
        }
        for (LivingEntity e : this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(0.5))) {
            e.setDeltaMovement(Vec3.ZERO);
        }
    }
}
