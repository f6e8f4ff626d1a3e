// Stand-in for Minecraft's AbstractArrow: only what Tensura Minesura calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An arrow-like projectile: base damage, pickup rule, the stack it returns as and the weapon it left. */
public class AbstractArrow extends Projectile {
    public Pickup pickup = Pickup.DISALLOWED;
    private double baseDamage = 2.0;
    private ItemStack pickupItemStack = ItemStack.EMPTY;
    private ItemStack firedFromWeapon;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level,
            ItemStack pickupItemStack, ItemStack firedFromWeapon) {
        this(type, level);
        this.pickupItemStack = pickupItemStack.copy();
        this.firedFromWeapon = firedFromWeapon == null ? null : firedFromWeapon.copy();
        this.setPos(x, y, z);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level,
            ItemStack pickupItemStack, ItemStack firedFromWeapon) {
        this(type, owner.getX(), owner.getEyeY() - 0.1, owner.getZ(), level, pickupItemStack, firedFromWeapon);
        this.setOwner(owner);
        this.pickup = Pickup.ALLOWED;
    }

    public double getBaseDamage() {
        return this.baseDamage;
    }

    public void setBaseDamage(double baseDamage) {
        this.baseDamage = baseDamage;
    }

    /** The stack picked up from this arrow (a copy). */
    public ItemStack getPickupItemStackOrigin() {
        return this.pickupItemStack.copy();
    }

    /** The bow or crossbow that fired it, if known. */
    public ItemStack getWeaponItem() {
        return this.firedFromWeapon;
    }

    /**
     * Flies along its motion (drag 0.99, gravity 0.05). The nearest living entity on this tick's path (not its
     * owner, nor the one it hit the tick before) is hit: ProjectileImpactEvent first (cancelled: it flies on, e.g.
     * re-aimed), then ceil(speed × base damage) arrow damage and it is gone. A block stops it.
     */
    @Override
    public void tick() {
        super.tick();
        if (this.level() == null || this.level().isClientSide() || this.inGround) {
            return;
        }
        net.minecraft.world.phys.Vec3 from = this.position();
        net.minecraft.world.phys.Vec3 motion = this.getDeltaMovement();
        net.minecraft.world.phys.Vec3 to = from.add(motion);
        net.minecraft.world.phys.BlockHitResult block = this.level().clip(new net.minecraft.world.level.ClipContext(from, to,
                net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, this));
        if (block.getType() != net.minecraft.world.phys.HitResult.Type.MISS) {
            to = block.getLocation();
        }
        net.minecraft.world.entity.Entity owner = this.getOwner();
        LivingEntity hit = null;
        double nearest = Double.MAX_VALUE;
        for (LivingEntity e : this.level().getEntitiesOfClass(LivingEntity.class, new net.minecraft.world.phys.AABB(from, to).inflate(1.0),
                e -> e != owner && e != this.lastHit && e.isAlive())) {
            java.util.Optional<net.minecraft.world.phys.Vec3> at = e.getBoundingBox().inflate(0.3).clip(from, to);
            if (at.isPresent() && from.distanceToSqr(at.get()) < nearest) {
                nearest = from.distanceToSqr(at.get());
                hit = e;
            }
        }
        this.lastHit = null;
        if (hit != null) {
            net.minecraft.world.phys.EntityHitResult result = new net.minecraft.world.phys.EntityHitResult(hit, hit.position());
            if (!net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                    new net.neoforged.neoforge.event.entity.ProjectileImpactEvent(this, result)).isCanceled()) {
                this.onHitEntity(result);
                return;
            }
            this.lastHit = hit; // re-aimed by a listener: fly on from here
            return;
        }
        if (block.getType() != net.minecraft.world.phys.HitResult.Type.MISS) {
            this.setPos(to.x, to.y, to.z);
            this.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
            this.inGround = true;
            return;
        }
        this.setPos(to.x, to.y, to.z);
        this.setDeltaMovement(motion.scale(0.99).add(0.0, this.isNoGravity() ? 0.0 : -0.05, 0.0));
    }

    /** Hurts the entity with ceil(speed × base damage) arrow damage; the arrow is gone. */
    protected void onHitEntity(net.minecraft.world.phys.EntityHitResult result) {
        net.minecraft.world.entity.Entity owner = this.getOwner();
        int damage = (int) Math.ceil(Math.max(0.0, this.getDeltaMovement().length() * this.baseDamage));
        result.getEntity().hurt(this.damageSources().arrow(this, owner != null ? owner : this), damage);
        this.discard();
    }

    private boolean inGround;
    private LivingEntity lastHit;

    public static enum Pickup {
        DISALLOWED,
        ALLOWED,
        CREATIVE_ONLY;
    }
}
