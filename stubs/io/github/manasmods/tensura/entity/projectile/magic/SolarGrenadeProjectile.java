// Stand-in for Tensura Reincarnated's SolarGrenadeProjectile: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.projectile.magic;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.TensuraProjectile;
import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class SolarGrenadeProjectile extends TensuraProjectile {
    public SolarGrenadeProjectile(EntityType<? extends SolarGrenadeProjectile> type, Level level) {
        super(type, level);
        this.damageType = TensuraDamageTypes.LIGHT_ELEMENTAL;
    }

    public SolarGrenadeProjectile(Level level, LivingEntity owner) {
        super(TensuraEntityTypes.SOLAR_GRENADE, level, owner);
        this.damageType = TensuraDamageTypes.LIGHT_ELEMENTAL;
    }
}
