/*
 * Registers the operator-only /mobep command tree and sends each of its three branches to a
 * handler that reads, writes or removes one entity type's multiplier in MobEpOverridesSavedData.
 * Each handler parses the entity id from the context, fetches the server-wide saved data through
 * the overworld, acts on it and reports back in chat. The registration method only runs if an
 * instance of this class is registered on the event bus that fires RegisterCommandsEvent.
 */
package com.daltario.tensura_minesura.core;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Admin command (/mobep) for giving mob types an EP multiplier, persisted across
 * world reloads. Applies only to mobs spawned/loaded afterwards.
 *
 *   /mobep get <type>            show the current multiplier (defaults to 1 if none set)
 *   /mobep set <type> <mult>     set the multiplier
 *   /mobep reset <type>          remove any override (back to the default of 1)
 */
public class MobEpCommand {

    /**
     * Suggests every key of the entity type registry while typing. This only completes input:
     * ResourceLocationArgument.id() accepts any well-formed id, so an unregistered type can still
     * be stored.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_ENTITY_TYPES = (ctx, builder) ->
            SharedSuggestionProvider.suggestResource(BuiltInRegistries.ENTITY_TYPE.keySet(), builder);

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Permission level 2 gates the whole tree, so ordinary players can reach no branch. The
        // multiplier argument has a lower bound of 0, so the parser rejects negative values but
        // allows 0.
        event.getDispatcher().register(Commands.literal("mobep")
                .requires(src -> src.hasPermission(2))
                .then(Commands.literal("get")
                        .then(Commands.argument("entityType", ResourceLocationArgument.id())
                                .suggests(SUGGEST_ENTITY_TYPES)
                                .executes(this::cmdGet)))
                .then(Commands.literal("set")
                        .then(Commands.argument("entityType", ResourceLocationArgument.id())
                                .suggests(SUGGEST_ENTITY_TYPES)
                                .then(Commands.argument("multiplier", DoubleArgumentType.doubleArg(0))
                                        .executes(this::cmdSet))))
                .then(Commands.literal("reset")
                        .then(Commands.argument("entityType", ResourceLocationArgument.id())
                                .suggests(SUGGEST_ENTITY_TYPES)
                                .executes(this::cmdReset))));
    }

    private int cmdGet(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ResourceLocation type = ResourceLocationArgument.getId(ctx, "entityType");
        // An id with no stored override reads as 1.0 here, so this reply cannot tell "never set"
        // from "set to 1".
        double mult = MobEpOverridesSavedData.get(serverLevel(ctx)).get(type);
        // Passing false keeps this read-only reply from being broadcast to other operators and the
        // log, unlike set and reset, which pass true.
        ctx.getSource().sendSuccess(() -> Component.literal(
                        "\u00a76[Mob EP] \u00a7e" + type + "\u00a7f gives \u00a7e" + mult + "\u00d7\u00a7f its normal EP."),
                false);
        return 1;
    }

    private int cmdSet(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ResourceLocation type = ResourceLocationArgument.getId(ctx, "entityType");
        // For example, "/mobep set minecraft:zombie 2.5" stores 2.5 for minecraft:zombie and
        // replaces any earlier value for that id.
        double mult = DoubleArgumentType.getDouble(ctx, "multiplier");
        MobEpOverridesSavedData.get(serverLevel(ctx)).set(type, mult);
        ctx.getSource().sendSuccess(() -> Component.literal(
                        "\u00a76[Mob EP] \u00a7e" + type + "\u00a7f now gives \u00a7e" + mult + "\u00d7\u00a7f its normal EP. \u00a77(applies to mobs spawned/loaded from now on)"),
                true);
        return 1;
    }

    private int cmdReset(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ResourceLocation type = ResourceLocationArgument.getId(ctx, "entityType");
        // Removing an id that has no override still succeeds and still reports the removal.
        MobEpOverridesSavedData.get(serverLevel(ctx)).reset(type);
        ctx.getSource().sendSuccess(() -> Component.literal(
                        "\u00a76[Mob EP] \u00a7e" + type + "\u00a7f's EP override removed (back to normal)."),
                true);
        return 1;
    }

    /** The overworld of the server the command runs on. */
    private static ServerLevel serverLevel(CommandContext<CommandSourceStack> ctx) {
        // MobEpOverridesSavedData.get redirects to the overworld itself as well, so all dimensions
        // share one store whichever level is passed.
        return ctx.getSource().getServer().overworld();
    }
}
