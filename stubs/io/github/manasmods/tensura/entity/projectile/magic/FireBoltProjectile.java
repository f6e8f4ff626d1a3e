// Stand-in for Tensura Reincarnated's FireBoltProjectile: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.projectile.magic;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.TensuraProjectile;
import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class FireBoltProjectile extends TensuraProjectile {
    public FireBoltProjectile(EntityType<? extends FireBoltProjectile> type, Level level) {
        super(type, level);
        this.damageType = TensuraDamageTypes.FIRE_ELEMENTAL;
    }

    public FireBoltProjectile(Level level, LivingEntity owner) {
        super(TensuraEntityTypes.FIRE_BOLT, level, owner);
        this.damageType = TensuraDamageTypes.FIRE_ELEMENTAL;
    }
}
