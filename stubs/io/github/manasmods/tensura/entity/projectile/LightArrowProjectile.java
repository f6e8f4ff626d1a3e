// Stand-in for Tensura Reincarnated's LightArrowProjectile: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.projectile;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.TensuraProjectile;
import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class LightArrowProjectile extends TensuraProjectile {
    public LightArrowProjectile(EntityType<? extends LightArrowProjectile> type, Level level) {
        super(type, level);
        this.damageType = TensuraDamageTypes.LIGHT_ELEMENTAL;
    }

    public LightArrowProjectile(Level level, LivingEntity owner) {
        super(TensuraEntityTypes.LIGHT_ARROW, level, owner);
        this.damageType = TensuraDamageTypes.LIGHT_ELEMENTAL;
    }
}
