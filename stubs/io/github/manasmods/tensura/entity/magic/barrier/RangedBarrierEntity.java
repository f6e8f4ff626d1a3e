// Stand-in for Tensura Reincarnated's RangedBarrierEntity: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.magic.barrier;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** A barrier around an area. */
public class RangedBarrierEntity extends Entity {
    /** An attacker with this many times the barrier owner's EP breaks a barrier at once. */
    private static final double INSTA_BREAK_RATIO = 10.0;

    public RangedBarrierEntity(EntityType<? extends RangedBarrierEntity> type, Level level) {
        super(type, level);
    }

    /** True when the attacker's EP is at least INSTA_BREAK_RATIO times the owner's. */
    public static boolean shouldInstaBreak(LivingEntity owner, LivingEntity attacker) {
        IExistence ownerEx = TensuraStorages.getExistenceFrom(owner);
        IExistence attackerEx = TensuraStorages.getExistenceFrom(attacker);
        if (ownerEx == null || attackerEx == null) return false;
        double ownerEP = ownerEx.getEP();
        return attackerEx.getEP() >= Math.max(ownerEP, 1.0) * INSTA_BREAK_RATIO;
    }
}
