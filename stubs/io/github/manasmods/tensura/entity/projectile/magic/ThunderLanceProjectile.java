// Stand-in for Tensura Reincarnated's ThunderLanceProjectile: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.projectile.magic;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.TensuraProjectile;
import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A lance that waits beside its owner for its delay, aimed at the point the owner looks at, then flies. */
public class ThunderLanceProjectile extends TensuraProjectile {
    private float lookDistance = 10.0F;
    private Vec3 ownerOffset = Vec3.ZERO;

    public ThunderLanceProjectile(EntityType<? extends ThunderLanceProjectile> type, Level level) {
        super(type, level);
        this.damageType = TensuraDamageTypes.LIGHTNING_ELEMENTAL;
    }

    public ThunderLanceProjectile(Level level, LivingEntity owner) {
        super(TensuraEntityTypes.THUNDER_LANCE, level, owner);
        this.damageType = TensuraDamageTypes.LIGHTNING_ELEMENTAL;
    }

    public void setLookDistance(float lookDistance) {
        this.lookDistance = lookDistance;
    }

    public void setOwnerOffset(Vec3 ownerOffset) {
        this.ownerOffset = ownerOffset;
    }

    /** Puts it at the owner's eyes plus its offset, aimed at the point lookDistance ahead of the owner's look. */
    public void updateDelayPosition() {
        Entity owner = this.getOwner();
        if (owner == null) return;
        Vec3 eye = owner.getEyePosition();
        Vec3 pos = eye.add(ownerOffset);
        this.setPos(pos);
        Vec3 target = eye.add(owner.getLookAngle().scale(lookDistance));
        Vec3 dir = target.subtract(pos);
        if (dir.lengthSqr() > 1.0E-6) this.shootFromRot(dir);
    }

    @Override
    public void tick() {
        if (this.getDelayTick() > 0) updateDelayPosition();
        super.tick();
    }
}
