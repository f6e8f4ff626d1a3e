// Stand-in for Tensura Reincarnated's FloatSphereProjectile: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.projectile.magic;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.TensuraProjectile;
import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class FloatSphereProjectile extends TensuraProjectile {
    public FloatSphereProjectile(EntityType<? extends FloatSphereProjectile> type, Level level) {
        super(type, level);
        this.damageType = TensuraDamageTypes.MAGIC_GENERIC;
    }

    public FloatSphereProjectile(Level level, LivingEntity owner) {
        super(TensuraEntityTypes.FLOAT_SPHERE, level, owner);
        this.damageType = TensuraDamageTypes.MAGIC_GENERIC;
    }
}
