// Stand-in for Minecraft's ThrowableItemProjectile: only what Tensura Minesura calls.
package net.minecraft.world.entity.projectile;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A thrown item (egg, snowball): each tick it moves by its motion, hitting the first entity or block in the
 * way (onHit), then slows by air drag and falls by gravity.
 */
public abstract class ThrowableItemProjectile extends Projectile {
    private ItemStack item = ItemStack.EMPTY;

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity shooter,
            Level level) {
        this(type, level);
        this.setPos(shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ());
        this.setOwner(shooter);
    }

    protected abstract Item getDefaultItem();

    public void setItem(ItemStack stack) {
        this.item = stack.copyWithCount(1);
    }

    /** The thrown stack, or one of the default item when none was set. */
    public ItemStack getItem() {
        return this.item.isEmpty() ? new ItemStack(this.getDefaultItem()) : this.item;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.isRemoved() || this.level() == null) {
            return;
        }
        Vec3 from = this.position();
        Vec3 motion = this.getDeltaMovement();
        Vec3 to = from.add(motion);
        HitResult hit = this.level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        if (hit.getType() != HitResult.Type.MISS) {
            to = hit.getLocation();
        }
        EntityHitResult entityHit = this.findHitEntity(from, to);
        if (entityHit != null) {
            hit = entityHit;
        }
        if (hit.getType() != HitResult.Type.MISS) {
            this.onHit(hit);
            if (this.isRemoved()) {
                return;
            }
        }
        this.setPos(to.x, to.y, to.z);
        // Drag here is always 0.99, unlike Minecraft, which uses 0.8 in water.
        this.setDeltaMovement(motion.scale(0.99).add(0.0, this.isNoGravity() ? 0.0 : -0.03, 0.0));
    }

    /**
     * Picks the candidate nearest the start point without testing that the path crosses its box,
     * and only living entities count; Minecraft's version clips each box against the path and can
     * hit any pickable entity.
     */
    private EntityHitResult findHitEntity(Vec3 from, Vec3 to) {
        AABB path = this.getBoundingBox().expandTowards(to.subtract(from)).inflate(1.0);
        Entity owner = this.getOwner();
        List<Entity> candidates = this.level().getEntities(this, path,
                e -> e != owner && !e.isSpectator() && e.isAlive() && e instanceof LivingEntity);
        Entity nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Entity candidate : candidates) {
            double distance = candidate.distanceToSqr(from);
            if (distance < nearestDistance) {
                nearest = candidate;
                nearestDistance = distance;
            }
        }
        return nearest == null ? null : new EntityHitResult(nearest, nearest.position());
    }
}
