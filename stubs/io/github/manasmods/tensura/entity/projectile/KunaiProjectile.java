// Stand-in for Tensura Reincarnated's KunaiProjectile: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.projectile;

import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A thrown kunai: an arrow-like projectile that returns as its item stack. */
public class KunaiProjectile extends AbstractArrow {
    private final boolean returning;

    public KunaiProjectile(EntityType<? extends KunaiProjectile> type, Level level) {
        super(type, level);
        this.returning = false;
    }

    public KunaiProjectile(Level level, LivingEntity owner, ItemStack stack, boolean returning) {
        super(TensuraEntityTypes.KUNAI, owner, level, stack, null);
        this.returning = returning;
    }

    public boolean isReturning() {
        return returning;
    }
}
