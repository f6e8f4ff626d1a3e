/*
 * Registers the /bounty command tree and turns each subcommand into calls on BountyServerHandler
 * and BountyData. The place, confirm and list commands act for the calling player. The rep
 * subcommands read or change reputation stored in BountyData for a player given by name. Set and
 * add also copy the new value into an online player's persistent data under "bountyRep". A name is
 * matched first against online players and then against the names BountyData keeps with reputation
 * records.
 */
package com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class BountyCommands {

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // The place branch has two executors: without extraSilver it runs placeCommand with 0
        // extra, and extraSilver must be 0 or more. The rep amounts have no bounds, so negative
        // values are accepted for both set and add.
        event.getDispatcher().register(
                Commands.literal("bounty")
                        .then(Commands.literal("place")
                                .then(Commands.argument("target", EntityArgument.player())
                                        .executes(this::placeCommand)
                                        .then(Commands.argument("extraSilver", IntegerArgumentType.integer(0))
                                                .executes(this::placeCommandWithExtra))))
                        .then(Commands.literal("confirm")
                                .executes(this::confirmCommand))
                        .then(Commands.literal("list")
                                .executes(this::listCommand))
                        .then(Commands.literal("rep")
                                .requires(src -> src.hasPermission(2))

                                .then(Commands.literal("set")
                                        .then(Commands.argument("player", StringArgumentType.word())
                                                .then(Commands.argument("amount", IntegerArgumentType.integer())
                                                        .executes(this::repSetCommand))))

                                .then(Commands.literal("add")
                                        .then(Commands.argument("player", StringArgumentType.word())
                                                .then(Commands.argument("amount", IntegerArgumentType.integer())
                                                        .executes(this::repAddCommand))))

                                .then(Commands.literal("get")
                                        .then(Commands.argument("player", StringArgumentType.word())
                                                .executes(this::repGetCommand))))
        );
    }

    private int placeCommand(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return doPlace(ctx, 0);
    }

    private int placeCommandWithExtra(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        int extra = IntegerArgumentType.getInteger(ctx, "extraSilver");
        return doPlace(ctx, extra);
    }

    private int doPlace(CommandContext<CommandSourceStack> ctx, int extraSilver) throws CommandSyntaxException {
        // getPlayerOrException throws CommandSyntaxException when the source is not a player, so
        // console or command-block runs fail here.
        ServerPlayer placer = ctx.getSource().getPlayerOrException();
        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
        // Only the target's profile name is passed on, not the target entity or its UUID.
        BountyServerHandler.handlePlaceRequest(placer, target.getGameProfile().getName(), extraSilver);
        return 1;
    }

    private int confirmCommand(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer placer = ctx.getSource().getPlayerOrException();
        boolean ok = BountyServerHandler.confirmDeposit(placer);
        // Returning 0 reports the command as unsuccessful to the dispatcher, in addition to the
        // message the placer sees.
        if (!ok) {
            placer.sendSystemMessage(Component.literal("§cNo pending bounty. Use §e/bounty place <player>§c first."));
            return 0;
        }
        return 1;
    }

    private int listCommand(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        BountyServerHandler.sendData(player);
        return 1;
    }

    /**
     * An online player is matched by name through the player list. Otherwise the name is matched
     * case-insensitively against names saved with reputation records, and the first match wins.
     * This returns null when neither lookup finds the name, so an offline player with no
     * reputation record cannot be resolved.
     */
    private UUID resolveUUID(CommandSourceStack src, String name) {
        ServerPlayer online = src.getServer().getPlayerList().getPlayerByName(name);
        if (online != null) return online.getUUID();
        return BountyData.get(src.getServer()).findPlayerIdByName(name).orElse(null);
    }

    private int repSetCommand(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String name = StringArgumentType.getString(ctx, "player");
        int amount = IntegerArgumentType.getInteger(ctx, "amount");
        UUID id = resolveUUID(ctx.getSource(), name);
        if (id == null) {
            ctx.getSource().sendFailure(Component.literal("§cPlayer '" + name + "' not found."));
            return 0;
        }
        BountyData data = BountyData.get(ctx.getSource().getServer());
        // The name exactly as typed is stored with the UUID, replacing any earlier stored
        // spelling.
        data.setReputation(id, name, amount);
        ServerPlayer online = ctx.getSource().getServer().getPlayerList().getPlayerByName(name);
        if (online != null) {
            // Only an online player's copy of "bountyRep" is updated here; an offline player's
            // copy is left unchanged.
            online.getPersistentData().putInt("bountyRep", amount);
        }
        ctx.getSource().sendSuccess(() -> Component.literal("§aSet " + name + "'s reputation to §6★ " + amount), true);
        return 1;
    }

    private int repAddCommand(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String name = StringArgumentType.getString(ctx, "player");
        int amount = IntegerArgumentType.getInteger(ctx, "amount");
        UUID id = resolveUUID(ctx.getSource(), name);
        if (id == null) {
            ctx.getSource().sendFailure(Component.literal("§cPlayer '" + name + "' not found."));
            return 0;
        }
        BountyData data = BountyData.get(ctx.getSource().getServer());
        // addReputation adds to the stored value, treating a missing value as 0. The total is then
        // read back, e.g. a stored 5 plus an added -2 gives 3.
        data.addReputation(id, name, amount);
        int newRep = data.getReputation(id);
        ServerPlayer online = ctx.getSource().getServer().getPlayerList().getPlayerByName(name);
        if (online != null) {
            online.getPersistentData().putInt("bountyRep", newRep);
        }
        ctx.getSource().sendSuccess(() -> Component.literal("§aAdded §6" + amount + "§a rep to " + name + ". New total: §6★ " + newRep), true);
        return 1;
    }

    private int repGetCommand(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String name = StringArgumentType.getString(ctx, "player");
        UUID id = resolveUUID(ctx.getSource(), name);
        if (id == null) {
            ctx.getSource().sendFailure(Component.literal("§cPlayer '" + name + "' not found."));
            return 0;
        }
        int rep = BountyData.get(ctx.getSource().getServer()).getReputation(id);
        // Passing false keeps this read-only lookup from being broadcast to other operators,
        // whereas set and add pass true.
        ctx.getSource().sendSuccess(() -> Component.literal("§f" + name + "§7's reputation: §6★ " + rep), false);
        return 1;
    }
}
