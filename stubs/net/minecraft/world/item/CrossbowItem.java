// Stand-in for Minecraft's CrossbowItem: only what Tensura Minesura calls.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;

public class CrossbowItem extends ProjectileWeaponItem {
    public CrossbowItem(Properties properties) {
        super(properties);
    }

    /** Ticks to load the crossbow (25, as without Quick Charge). */
    public static int getChargeDuration(ItemStack stack, LivingEntity shooter) {
        return 25;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.CROSSBOW;
    }
}
