/*
 * An item that stacks to one. Used on the server, it has BountyServerHandler send the bounty data
 * to that player; on the client it only reports success.
 */
package com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The Bounty Book: right-clicking it opens the bounty board. */
public class BountyBookItem extends Item {

    public BountyBookItem() {
        super(new Item.Properties().stacksTo(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        if (!level.isClientSide() && player instanceof ServerPlayer sp) {
            BountyServerHandler.sendData(sp);
        }
        // The call reports success on both sides, and the held stack is never consumed.
        return InteractionResultHolder.success(player.getItemInHand(hand));
    }
}
