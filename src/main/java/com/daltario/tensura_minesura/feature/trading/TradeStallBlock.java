/*
 * A block whose placement is refused for players who are not merchants. When a server player
 * places it, it records that player's UUID and name, sets a default shop name and adds the stall
 * to ShopRegistry under its dimension and position. Using it with an empty hand opens the shop
 * through TradeStallHandler, unless the main hand holds the Overseer's Seal or the Thief's Tool.
 * When it is replaced by a different block, its ShopRegistry entry is removed.
 */
package com.daltario.tensura_minesura.feature.trading;

import com.daltario.tensura_minesura.ModContent;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The Trade Stall: only a registered Merchant may place one; it becomes theirs and is listed in the
 * ShopRegistry. Using it opens the shop UI (the Overseer's Seal and Thief's Tool act through their own use).
 * Breaking it removes the shop.
 */
public class TradeStallBlock extends Block implements EntityBlock {

    public TradeStallBlock(Properties props) {
        super(props);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TradeStallBlockEntity(pos, state);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        Player player = ctx.getPlayer();
        // With no player in the context, the merchant check is skipped. A null state cancels
        // placement on both sides, and only the server sends the message, so it isn't shown twice.
        if (player != null && !Merchant.isMerchant(player)) {
            if (!ctx.getLevel().isClientSide()) {
                player.displayClientMessage(Component.literal(
                        "§6[Merchant Guild] §7Only a registered Merchant may place a Trade Stall."), true);
            }
            return null;
        }
        return super.getStateForPlacement(ctx);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // A non-player placer gets neither an owner nor a registry entry.
        if (level.isClientSide() || !(placer instanceof ServerPlayer sp)) return;
        if (!(level.getBlockEntity(pos) instanceof TradeStallBlockEntity be)) return;
        String name = sp.getGameProfile().getName();
        be.setOwner(sp.getUUID(), name);
        // The default shop name is the player's profile name followed by "'s Stall". The same name
        // goes into the registry entry.
        be.setShopName(name + "'s Stall");
        // The registry key is a GlobalPos of dimension and position, the same key onRemove builds
        // to delete the entry.
        ShopRegistry.get(sp.server).add(GlobalPos.of(level.dimension(), pos), sp.getUUID(), name, be.getShopName());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        ItemStack held = player.getMainHandItem();
        // Only the main hand is checked. PASS leaves the interaction to the held seal or tool.
        if (held.is(ModContent.OVERSEER_SEAL.get()) || held.is(ModContent.THIEFS_TOOL.get())) {
            return InteractionResult.PASS;
        }
        if (player instanceof ServerPlayer sp) {
            TradeStallHandler.open(sp, pos);
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The entry is removed only when the block is replaced by a different block; a state
        // change on the same block keeps it. This needs a server, and getServer returns null on
        // the client.
        if (!state.is(newState.getBlock()) && level.getServer() != null) {
            ShopRegistry.get(level.getServer()).remove(GlobalPos.of(level.dimension(), pos));
        }
        // The parent onRemove runs after the registry update.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
