// Stand-in for Tensura Reincarnated's SpaceCutProjectile: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.projectile.magic;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.projectile.TensuraFlyingProjectile;
import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class SpaceCutProjectile extends TensuraFlyingProjectile {
    public SpaceCutProjectile(EntityType<? extends SpaceCutProjectile> type, Level level) {
        super(type, level);
        this.damageType = TensuraDamageTypes.SPACE_ELEMENTAL;
    }

    public SpaceCutProjectile(Level level, LivingEntity owner) {
        super(TensuraEntityTypes.SPACE_CUT, level, owner);
        this.damageType = TensuraDamageTypes.SPACE_ELEMENTAL;
    }
}
