// Stand-in for Minecraft's BowItem: only what Tensura Minesura calls.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;

public class BowItem extends ProjectileWeaponItem {
    public static final int MAX_DRAW_DURATION = 20;

    public BowItem(Properties properties) {
        super(properties);
    }

    /** Draw power (0..1) after the bow was drawn for the given ticks. */
    public static float getPowerForTime(int charge) {
        float f = charge / 20.0F;
        f = (f * f + f * 2.0F) / 3.0F;
        return Math.min(f, 1.0F);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 72000;
    }
}
