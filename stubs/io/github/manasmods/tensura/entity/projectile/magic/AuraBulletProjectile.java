// Stand-in for Tensura Reincarnated's AuraBulletProjectile: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.projectile.magic;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.TensuraProjectile;
import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class AuraBulletProjectile extends TensuraProjectile {
    public AuraBulletProjectile(EntityType<? extends AuraBulletProjectile> type, Level level) {
        super(type, level);
        this.damageType = TensuraDamageTypes.AURA_BULLET;
    }

    public AuraBulletProjectile(Level level, LivingEntity owner) {
        super(TensuraEntityTypes.AURA_BULLET, level, owner);
        this.damageType = TensuraDamageTypes.AURA_BULLET;
    }
}
