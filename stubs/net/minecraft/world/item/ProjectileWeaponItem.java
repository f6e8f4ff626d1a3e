// Stand-in for Minecraft's ProjectileWeaponItem: only what Tensura Minesura calls.
package net.minecraft.world.item;

import net.minecraft.world.entity.projectile.AbstractArrow;

/** A weapon that shoots ammunition. */
public class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(Properties properties) {
        super(properties);
    }

    /** Lets the weapon change the arrow it shoots; unchanged by default. */
    public AbstractArrow customArrow(AbstractArrow arrow, ItemStack projectileStack, ItemStack weaponStack) {
        return arrow;
    }
}
