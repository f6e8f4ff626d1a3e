/*
 * Registers a tradeconfirm command with accept and decline subcommands, so a stall owner can
 * resolve the sale stored for them in TradeConfirm. The request is removed before any check, so a
 * failed accept discards it and does not leave it to retry. Accepting needs the buyer online and
 * the stall block entity still in place, then passes the sale to TradeStallHandler.completeSale.
 */
package com.daltario.tensura_minesura.feature.trading;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class TradeConfirmCommand {

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("tradeconfirm")
                        .then(Commands.literal("accept").executes(ctx -> resolve(ctx, true)))
                        .then(Commands.literal("decline").executes(ctx -> resolve(ctx, false))));
    }

    /**
     * Returns 1 for a decline or a confirmed sale and 0 for every failure, as the command result.
     */
    private int resolve(CommandContext<CommandSourceStack> ctx, boolean accept) throws CommandSyntaxException {
        ServerPlayer owner = ctx.getSource().getPlayerOrException();
        TradeConfirm.Pending p = TradeConfirm.take(owner.getUUID());
        if (p == null) {
            ctx.getSource().sendFailure(Component.literal("§7No pending sale to confirm."));
            return 0;
        }
        // Null when the buyer is offline; decline allows this, accept does not.
        ServerPlayer buyer = owner.server.getPlayerList().getPlayer(p.buyer());
        if (!accept) {
            owner.displayClientMessage(Component.literal("§7Sale declined."), true);
            if (buyer != null) buyer.displayClientMessage(Component.literal("§7The merchant declined your purchase."), false);
            return 1;
        }
        if (buyer == null) {
            owner.displayClientMessage(Component.literal("§7The buyer is no longer online."), true);
            return 0;
        }
        ServerLevel lvl = owner.server.getLevel(p.stall().dimension());
        BlockPos pos = p.stall().pos();
        // Checked again because the block may have been removed, or its dimension missing, since
        // the request was stored.
        if (lvl == null || !(lvl.getBlockEntity(pos) instanceof TradeStallBlockEntity be)) {
            owner.displayClientMessage(Component.literal("§7The stall is gone."), true);
            return 0;
        }
        // The listing's index is looked up again in the stall's current list, since it may have
        // moved; indexOf gives -1 when no equal listing remains.
        if (!TradeStallHandler.completeSale(buyer, be, pos, be.getListings().indexOf(p.listing()), p.qty(), p.cost())) {
            owner.displayClientMessage(Component.literal("§7The sale could no longer be completed."), true);
            return 0;
        }
        owner.displayClientMessage(Component.literal("§aSale confirmed."), true);
        return 1;
    }
}
