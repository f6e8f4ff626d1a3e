// Stand-in for Minecraft's ProjectileUtil: only what Tensura Minesura calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /** The arrow a mob shoots: made by the ammo's arrow item (plain arrow otherwise), damage from the draw power. */
    public static AbstractArrow getMobArrow(LivingEntity shooter, ItemStack ammo, float velocity, ItemStack weapon) {
        ArrowItem arrowItem = (ArrowItem) (ammo.getItem() instanceof ArrowItem ? ammo.getItem() : Items.ARROW);
        AbstractArrow arrow = arrowItem.createArrow(shooter.level(), ammo, shooter, weapon);
        arrow.setBaseDamage(velocity * 2.0);
        return arrow;
    }
}
