// Stand-in for Tensura Reincarnated's WaterBladeProjectile: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.projectile.magic;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.projectile.TensuraFlyingProjectile;
import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class WaterBladeProjectile extends TensuraFlyingProjectile {
    public WaterBladeProjectile(EntityType<? extends WaterBladeProjectile> type, Level level) {
        super(type, level);
        this.damageType = TensuraDamageTypes.WATER_BLADE;
    }

    public WaterBladeProjectile(Level level, LivingEntity owner) {
        super(TensuraEntityTypes.WATER_BLADE, level, owner);
        this.damageType = TensuraDamageTypes.WATER_BLADE;
    }
}
