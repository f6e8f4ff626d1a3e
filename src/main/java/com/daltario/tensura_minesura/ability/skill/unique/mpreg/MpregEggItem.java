/*
 * Throws the egg. use plays the throw sound on both sides and spawns the projectile only on the
 * server. It then removes one egg from the stack unless the player has infinite materials.
 */
package com.daltario.tensura_minesura.ability.skill.unique.mpreg;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The Mpreg egg every Mpreg holder carries; using it throws it. */
public class MpregEggItem extends Item {

    public MpregEggItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.EGG_THROW, SoundSource.PLAYERS, 0.5F, 0.4F);
        if (!level.isClientSide()) {
            MpregEggProjectile egg = new MpregEggProjectile(level, player);
            // The item is given to the projectile before the shrink below, so the projectile still
            // sees the egg.
            egg.setItem(stack);
            // The throw follows the player's pitch and yaw with no extra angle, at speed 1.5 and
            // inaccuracy 1.0.
            egg.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 1.5F, 1.0F);
            level.addFreshEntity(egg);
        }
        if (!player.hasInfiniteMaterials()) stack.shrink(1);
        // On the client this returns SUCCESS so the arm swings; on the server it returns CONSUME.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
