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

    /** Drawing needs an arrow in the inventory (or infinite materials). */
    @Override
    public net.minecraft.world.InteractionResultHolder<ItemStack> use(net.minecraft.world.level.Level level,
            net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        ItemStack bow = player.getItemInHand(hand);
        if (arrowSlot(player) < 0 && !player.hasInfiniteMaterials()) {
            return net.minecraft.world.InteractionResultHolder.fail(bow);
        }
        // NeoForge posts ArrowNockEvent before the draw starts; this stub posts no event.
        player.startUsingItem(hand);
        return net.minecraft.world.InteractionResultHolder.consume(bow);
    }

    /**
     * Letting go shoots an arrow at 3 × the draw power (nothing under 0.1); the arrow used up is one from the
     * inventory, unless the shooter has infinite materials or the bow has Infinity.
     */
    @Override
    public void releaseUsing(ItemStack bow, net.minecraft.world.level.Level level, LivingEntity user, int timeLeft) {
        if (!(user instanceof net.minecraft.world.entity.player.Player player) || level.isClientSide()) {
            return;
        }
        // This stub posts no ArrowLooseEvent, so listeners cannot change the charge or cancel the
        // shot as they can in NeoForge.
        float power = getPowerForTime(getUseDuration(bow, user) - timeLeft);
        int slot = arrowSlot(player);
        if (power < 0.1F || (slot < 0 && !player.hasInfiniteMaterials())) {
            return;
        }
        ItemStack ammo = slot < 0 ? new ItemStack(Items.ARROW) : player.getInventory().getItem(slot);
        net.minecraft.world.entity.projectile.Arrow arrow = new net.minecraft.world.entity.projectile.Arrow(level, player,
                ammo.copyWithCount(1), bow);
        // Unlike Minecraft, a full draw does not make the arrow critical, and the bow loses no
        // durability.
        arrow.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, power * 3.0F, 1.0F);
        boolean infinity = net.minecraft.world.item.enchantment.EnchantmentHelper.getItemEnchantmentLevel(
                level.registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT)
                        .getOrThrow(net.minecraft.world.item.enchantment.Enchantments.INFINITY), bow) > 0;
        if (slot >= 0 && !player.hasInfiniteMaterials() && !infinity) {
            ammo.shrink(1);
        }
        level.addFreshEntity(customArrow(arrow, ammo, bow));
    }

    static int arrowSlot(net.minecraft.world.entity.player.Player player) {
        if (player.getOffhandItem().getItem() instanceof ArrowItem) {
            return player.getInventory().getContainerSize() - 1;
        }
        for (int i = 0; i < net.minecraft.world.entity.player.Inventory.INVENTORY_SIZE; i++) {
            if (player.getInventory().getItem(i).getItem() instanceof ArrowItem) {
                return i;
            }
        }
        return -1;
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
