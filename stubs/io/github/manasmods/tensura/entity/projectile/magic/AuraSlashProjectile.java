// Stand-in for Tensura Reincarnated's AuraSlashProjectile: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.projectile.magic;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.projectile.TensuraFlyingProjectile;
import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class AuraSlashProjectile extends TensuraFlyingProjectile {
    public AuraSlashProjectile(EntityType<? extends AuraSlashProjectile> type, Level level) {
        super(type, level);
        this.damageType = TensuraDamageTypes.AURA_SLASH;
    }

    public AuraSlashProjectile(Level level, LivingEntity owner) {
        super(TensuraEntityTypes.AURA_SLASH, level, owner);
        this.damageType = TensuraDamageTypes.AURA_SLASH;
    }
}
