// Stand-in for Tensura Reincarnated's ObjectSelectionHelper: only what Tensura Minesura calls.
package io.github.manasmods.tensura.util;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/** Ray picking along where an entity looks. */
public final class ObjectSelectionHelper {
    private ObjectSelectionHelper() {
    }

    /** The block the entity looks at within range (a miss at the end of the ray when none). */
    public static BlockHitResult getPlayerPOVHitResult(Level level, LivingEntity entity, ClipContext.Fluid fluid, double range) {
        Vec3 eye = entity.getEyePosition();
        Vec3 end = eye.add(entity.getLookAngle().scale(range));
        return level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, fluid, entity));
    }

    @Nullable
    public static LivingEntity getTargetingEntity(LivingEntity entity, double range, boolean excludeAllies) {
        return getTargetingEntity(entity, range, excludeAllies, false);
    }

    /**
     * The nearest living entity the entity looks at within range: skipping its allies when
     * excludeAllies, and seeing through blocks when throughBlocks (else the ray stops at the first block).
     */
    @Nullable
    public static LivingEntity getTargetingEntity(LivingEntity entity, double range, boolean excludeAllies, boolean throughBlocks) {
        Level level = entity.level();
        Vec3 eye = entity.getEyePosition();
        Vec3 look = entity.getLookAngle();
        double reach = range;
        if (!throughBlocks) {
            BlockHitResult block = getPlayerPOVHitResult(level, entity, ClipContext.Fluid.NONE, range);
            if (block.getType() != HitResult.Type.MISS) reach = block.getLocation().distanceTo(eye);
        }
        Vec3 end = eye.add(look.scale(reach));
        AABB area = entity.getBoundingBox().expandTowards(look.scale(reach)).inflate(1.0D);
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class, area,
                e -> e != entity && e.isAlive() && !e.isSpectator())) {
            if (excludeAllies && SubordinateHelper.isAlly(entity, candidate)) continue;
            AABB box = candidate.getBoundingBox().inflate(0.3D);
            Optional<Vec3> hit = box.contains(eye) ? Optional.of(eye) : box.clip(eye, end);
            if (hit.isEmpty()) continue;
            double distance = eye.distanceToSqr(hit.get());
            if (distance < bestDistance) {
                bestDistance = distance;
                best = candidate;
            }
        }
        return best;
    }

    public static BlockPos getBlockPos(Vec3 pos) {
        return BlockPos.containing(pos);
    }

    /** The bottom centre of the block: where an entity would stand in it. */
    public static Vec3 getFloorPos(BlockPos pos) {
        return Vec3.atBottomCenterOf(pos);
    }

    /** The yaw (degrees, Minecraft convention) of a direction vector. */
    public static float getYRotFromVector(Vec3 direction) {
        return (float) (Math.toDegrees(Math.atan2(direction.z, direction.x)) - 90.0D);
    }
}
