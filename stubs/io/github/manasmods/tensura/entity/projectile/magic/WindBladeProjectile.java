// Stand-in for Tensura Reincarnated's WindBladeProjectile: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.projectile.magic;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.projectile.TensuraFlyingProjectile;
import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class WindBladeProjectile extends TensuraFlyingProjectile {
    public WindBladeProjectile(EntityType<? extends WindBladeProjectile> type, Level level) {
        super(type, level);
        this.damageType = TensuraDamageTypes.WIND_ELEMENTAL;
    }

    public WindBladeProjectile(Level level, LivingEntity owner) {
        super(TensuraEntityTypes.WIND_BLADE, level, owner);
        this.damageType = TensuraDamageTypes.WIND_ELEMENTAL;
    }
}
