/*
 * Registers /reputation, which reports a player's merchant reputation and notoriety from the
 * shared Reputation data.
 */
package com.daltario.tensura_minesura.feature.trading;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class ReputationCommand {

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("reputation")
                        .executes(ctx -> show(ctx, ctx.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.player())
                                .requires(source -> source.hasPermission(2))
                                .executes(ctx -> show(ctx, EntityArgument.getPlayer(ctx, "player")))));
    }

    private int show(CommandContext<CommandSourceStack> ctx, ServerPlayer target) throws CommandSyntaxException {
        Reputation rep = Reputation.get(ctx.getSource().getServer());
        long merchant = rep.merchantRep(target.getUUID());
        long notoriety = rep.notoriety(target.getUUID());
        // false keeps the reply from being echoed to other operators; the section-sign codes only
        // colour the text.
        ctx.getSource().sendSuccess(
                () -> Component.literal(String.format("§6[Reputation] §e%s§7 — Merchant: §b%d §7| Notoriety: §c%d",
                        target.getGameProfile().getName(), merchant, notoriety)),
                false);
        // Always reports one success, and players with no entry are shown with totals of 0.
        return 1;
    }
}
