// Stand-in for Minecraft's CrossbowItem: only what Tensura Minesura calls.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.component.ChargedProjectiles;
import net.minecraft.world.level.Level;

/** Loads an arrow from the inventory when its use finishes; the next use shoots it. */
public class CrossbowItem extends ProjectileWeaponItem {
    public CrossbowItem(Properties properties) {
        super(properties);
    }

    /** Ticks to load the crossbow (25, as without Quick Charge). */
    public static int getChargeDuration(ItemStack stack, LivingEntity shooter) {
        // Fixed at 25 ticks in this stub, while the real class shortens the charge time with Quick
        // Charge enchantments.
        return 25;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack crossbow = player.getItemInHand(hand);
        ChargedProjectiles loaded = crossbow.remove(DataComponents.CHARGED_PROJECTILES);
        if (loaded != null && !loaded.items().isEmpty()) {
            if (!level.isClientSide()) {
                ItemStack ammo = loaded.items().get(0);
                Arrow arrow = new Arrow(level, player, ammo, crossbow);
                arrow.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 3.15F, 1.0F);
                level.addFreshEntity(customArrow(arrow, ammo, crossbow));
            }
            return InteractionResultHolder.consume(crossbow);
        }
        if (BowItem.arrowSlot(player) < 0 && !player.hasInfiniteMaterials()) {
            return InteractionResultHolder.fail(crossbow);
        }
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(crossbow);
    }

    /** Loading takes one arrow from the inventory (none with infinite materials). */
    @Override
    public ItemStack finishUsingItem(ItemStack crossbow, Level level, LivingEntity user) {
        if (!(user instanceof Player player)) return crossbow;
        int slot = BowItem.arrowSlot(player);
        if (slot < 0 && !player.hasInfiniteMaterials()) return crossbow;
        ItemStack ammo = slot < 0 ? new ItemStack(Items.ARROW) : player.getInventory().getItem(slot);
        crossbow.set(DataComponents.CHARGED_PROJECTILES, new ChargedProjectiles(List.of(ammo.copyWithCount(1))));
        if (slot >= 0 && !player.hasInfiniteMaterials()) ammo.shrink(1);
        return crossbow;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // The stub loads the crossbow in finishUsingItem once exactly this many ticks pass,
        // whereas the real crossbow loads in releaseUsing and uses the charge time plus 3 ticks.
        return getChargeDuration(stack, entity);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.CROSSBOW;
    }
}
