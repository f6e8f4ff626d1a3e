/*
 * Registers /mpregg accept and /mpregg decline, both of which call resolve with a flag. resolve
 * removes the caller's pending request from MpregConsent before any check, so each request can be
 * answered once. Declining notifies the caster if they are online. Accepting checks expiry, the
 * caller's current pregnancy and whether the caster is online, then calls MpregSkill.impregnate.
 */
package com.daltario.tensura_minesura.ability.skill.unique.mpreg;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * /mpregg accept  → confirm a pending impregnation (target-side)
 * /mpregg decline → reject a pending impregnation (target-side)
 */
public class MpregConsentCommand {

    /**
     * This is an instance method, so an instance of this class must be registered on the event
     * bus.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("mpregg")
                        .then(Commands.literal("accept")
                                .executes(ctx -> resolve(ctx, true)))
                        .then(Commands.literal("decline")
                                .executes(ctx -> resolve(ctx, false))));
    }

    private int resolve(CommandContext<CommandSourceStack> ctx, boolean accept) throws CommandSyntaxException {
        ServerPlayer target = ctx.getSource().getPlayerOrException();
        // take removes the entry, so an accept that fails because the request expired, the caller
        // is already pregnant or the caster is offline still uses up the request.
        MpregConsent.Pending p = MpregConsent.take(target.getUUID());
        if (p == null) {
            ctx.getSource().sendFailure(Component.literal("§7No pending request."));
            // 0 tells Brigadier the command did nothing; 1 means it acted.
            return 0;
        }
        ServerPlayer caster = target.server.getPlayerList().getPlayer(p.caster());

        // Declining skips the expiry check, so an expired request can still be declined.
        if (!accept) {
            target.displayClientMessage(Component.literal("§7You declined."), true);
            if (caster != null) {
                caster.displayClientMessage(Component.literal("§d[Mpregg] §f"
                        + target.getGameProfile().getName() + " declined."), false);
            }
            return 1;
        }

        // Compares against the target level's game time; a time equal to the expiry still counts
        // as valid.
        if (target.level().getGameTime() > p.expiry()) {
            target.displayClientMessage(Component.literal("§7The request expired."), true);
            return 0;
        }
        if (MpregState.getLevel(target) > 0) {
            target.displayClientMessage(Component.literal("§7You're already pregnant."), true);
            return 0;
        }
        if (caster == null) {
            target.displayClientMessage(Component.literal("§7" + p.casterName() + " is no longer online."), true);
            return 0;
        }

        MpregSkill.impregnate(caster, target);
        return 1;
    }
}
