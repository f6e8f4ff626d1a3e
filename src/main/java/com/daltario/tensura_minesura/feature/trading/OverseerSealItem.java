/*
 * Admin item that opens a stall's admin view through TradeStallHandler.openAdmin. It works only
 * when used on a block holding a TradeStallBlockEntity, and only for players with permission level
 * 2 or higher.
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

/** Admin tool: right-click any Trade Stall to open its admin view. */
public class OverseerSealItem extends Item {
    public OverseerSealItem(Properties props) { super(props); }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Right-click a Trade Stall to oversee it.").withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.literal("Freeze, clear listings, revoke licenses.").withStyle(ChatFormatting.GRAY));
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        // The client only reports success; the permission check and the opening happen on the
        // server.
        if (ctx.getLevel().isClientSide()) return InteractionResult.SUCCESS;
        if (!(ctx.getPlayer() instanceof ServerPlayer sp)) return InteractionResult.PASS;
        // Players below permission level 2 get an action-bar message and a fail result.
        if (!sp.hasPermissions(2)) {
            sp.displayClientMessage(Component.literal("§cOnly administrators may use the Overseer's Seal."), true);
            return InteractionResult.FAIL;
        }
        // Blocks without a trade stall entity return PASS, so the click falls through to normal
        // handling.
        if (ctx.getLevel().getBlockEntity(ctx.getClickedPos()) instanceof TradeStallBlockEntity) {
            TradeStallHandler.openAdmin(sp, ctx.getClickedPos());
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }
}
