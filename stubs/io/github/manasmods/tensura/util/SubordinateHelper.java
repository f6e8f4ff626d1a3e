// Stand-in for Tensura Reincarnated's SubordinateHelper: only what Tensura Minesura calls.
package io.github.manasmods.tensura.util;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import org.jetbrains.annotations.Nullable;

public final class SubordinateHelper {
    private SubordinateHelper() {
    }

    /** The entity's owner when it is a tamed subordinate, else null. */
    @Nullable
    public static LivingEntity getSubordinateOwner(LivingEntity entity) {
        if (entity instanceof TamableAnimal tamable && tamable.getOwner() instanceof LivingEntity owner) return owner;
        return null;
    }

    /** Same entity, allied by team, one owning the other, or both owned by the same owner. */
    public static boolean isAlly(LivingEntity entity, LivingEntity other) {
        if (entity == null || other == null) return false;
        if (entity == other || entity.isAlliedTo(other)) return true;
        LivingEntity ownerA = getSubordinateOwner(entity);
        LivingEntity ownerB = getSubordinateOwner(other);
        return ownerA == other || ownerB == entity || (ownerA != null && ownerA == ownerB);
    }
}
