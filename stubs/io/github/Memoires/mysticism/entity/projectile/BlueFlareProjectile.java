// Stand-in for Mysticism's BlueFlareProjectile: only what Tensura Minesura calls.
package io.github.Memoires.mysticism.entity.projectile;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.TensuraProjectile;
import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** A flare that sets everything around its impact (area radius) on fire for its area life. */
public class BlueFlareProjectile extends TensuraProjectile {
    private int areaLife;
    private float areaRadius;

    public BlueFlareProjectile(EntityType<? extends BlueFlareProjectile> type, Level level) {
        super(type, level);
        this.damageType = TensuraDamageTypes.FIRE_ELEMENTAL;
    }

    public BlueFlareProjectile(Level level, LivingEntity owner) {
        super(TensuraEntityTypes.BLUE_FLARE, level, owner);
        this.damageType = TensuraDamageTypes.FIRE_ELEMENTAL;
    }

    public void setAreaLife(int areaLife) {
        this.areaLife = areaLife;
        this.setBurnTicks(areaLife);
    }

    public void setAreaRadius(float areaRadius) {
        this.areaRadius = areaRadius;
        this.setExplosionRadius(areaRadius);
    }

    public int getAreaLife() {
        return areaLife;
    }

    public float getAreaRadius() {
        return areaRadius;
    }

    /** Starts at the entity's eyes and flies where it looks. */
    public void setPosAndShoot(LivingEntity entity) {
        this.setPos(entity.getX(), entity.getEyeY() - 0.1, entity.getZ());
        this.shootFromRot(entity.getLookAngle());
    }
}
