/*
 * A block that gives each display case a DisplayCaseBlockEntity and, on the server, records the
 * placing player as its owner. On empty-hand use it checks ownership, then scans a cube around the
 * case for the nearest stall owned by the same player. It passes the stall and case positions to
 * TradeStallHandler.openDisplay. A non-owner, or an owner with no stall in range, gets an
 * action-bar message instead.
 */
package com.daltario.tensura_minesura.feature.trading;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A display case belongs to whoever places it. Its owner uses it to pick which listing of their
 * nearest stall (within 8 blocks) it shows.
 */
public class DisplayCaseBlock extends Block implements EntityBlock {

    /**
     * This is the half-width of the search cube. A range of 8 gives 17 x 17 x 17 = 4913 positions
     * checked on each use.
     */
    private static final int STALL_RANGE = 8;

    public DisplayCaseBlock(Properties props) {
        super(props);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DisplayCaseBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only a player placer sets an owner. A case placed any other way keeps a null owner, and
        // isOwner then refuses every player.
        if (!level.isClientSide() && placer instanceof Player p && level.getBlockEntity(pos) instanceof DisplayCaseBlockEntity be) {
            be.setOwner(p.getUUID());
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // On the client the player is never a ServerPlayer, so it returns success for the client's
        // hand swing. All checks and the screen opening happen on the server.
        if (!(player instanceof ServerPlayer sp) || !(level.getBlockEntity(pos) instanceof DisplayCaseBlockEntity be)) {
            return InteractionResult.sidedSuccess(level.isClientSide());
        }
        if (!be.isOwner(sp.getUUID())) {
            sp.displayClientMessage(Component.literal("§7This display case isn't yours."), true);
            // CONSUME ends the interaction on the server without any further handling.
            return InteractionResult.CONSUME;
        }
        BlockPos stall = nearestOwnStall(level, pos, sp);
        if (stall == null) {
            sp.displayClientMessage(Component.literal("§7No stall of yours within " + STALL_RANGE + " blocks."), true);
            return InteractionResult.CONSUME;
        }
        TradeStallHandler.openDisplay(sp, stall, pos);
        return InteractionResult.CONSUME;
    }

    /**
     * Returns the closest stall owned by sp within the cube, or null if there is none. Because the
     * test is a strict "<", a tie keeps the first stall found in scan order.
     */
    private static BlockPos nearestOwnStall(Level level, BlockPos casePos, ServerPlayer sp) {
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        // betweenClosed reuses one mutable position for each step, which is why the winning
        // position is copied with immutable().
        for (BlockPos p : BlockPos.betweenClosed(casePos.offset(-STALL_RANGE, -STALL_RANGE, -STALL_RANGE),
                casePos.offset(STALL_RANGE, STALL_RANGE, STALL_RANGE))) {
            if (level.getBlockEntity(p) instanceof TradeStallBlockEntity stall && stall.isOwner(sp.getUUID())) {
                // Squared distance avoids a square root; a stall offset by (3, 0, 4) gives 25.
                double d = p.distSqr(casePos);
                if (d < bestDist) {
                    bestDist = d;
                    best = p.immutable();
                }
            }
        }
        return best;
    }
}
