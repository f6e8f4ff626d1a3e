/*
 * Item that, when used on a trade stall, refuses the stall's owners and frozen stalls, and
 * otherwise opens the stall for that player through TradeStallHandler.openThief. It also adds two
 * fixed tooltip lines.
 */
package com.daltario.tensura_minesura.feature.trading;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ThiefsToolItem extends Item {

    public ThiefsToolItem(Properties props) {
        super(props);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Right-click a Trade Stall to open it in theft mode.").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.literal("Pick an item to steal — riskier if the merchant is watching.").withStyle(ChatFormatting.GRAY));
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        // The client returns SUCCESS without acting; all checks and the opening run on the server.
        if (ctx.getLevel().isClientSide()) return InteractionResult.SUCCESS;
        // Only a ServerPlayer can proceed; any other user gets PASS.
        if (!(ctx.getPlayer() instanceof ServerPlayer thief)) return InteractionResult.PASS;

        BlockEntity be = ctx.getLevel().getBlockEntity(ctx.getClickedPos());
        // PASS on any other block leaves the click to normal handling.
        if (!(be instanceof TradeStallBlockEntity stall)) return InteractionResult.PASS;

        // Owners are refused before the frozen check, so an owner sees the owner message even on a
        // frozen stall.
        if (stall.isOwner(thief.getUUID())) {
            tell(thief, "§7You can't rob a stall you manage.");
            return InteractionResult.FAIL;
        }
        if (stall.isFrozen()) {
            tell(thief, "§7This stall is sealed shut.");
            return InteractionResult.FAIL;
        }
        // CONSUME after the hand-off marks the click as handled.
        TradeStallHandler.openThief(thief, ctx.getClickedPos());
        return InteractionResult.CONSUME;
    }

    private static void tell(ServerPlayer sp, String text) {
        // true shows the text on the action bar instead of in chat.
        sp.displayClientMessage(Component.literal(text), true);
    }
}
