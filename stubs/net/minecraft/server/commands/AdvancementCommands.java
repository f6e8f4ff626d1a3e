// Stand-in for Minecraft's AdvancementCommands: only "advancement grant <player> only <advancement>".
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Completes one advancement for a player (the player's advancements then post AdvancementEarnEvent). */
public class AdvancementCommands {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("advancement").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("grant").then(Commands.argument("targets", EntityArgument.player())
                        .then(Commands.literal("only").then(Commands.argument("advancement", ResourceLocationArgument.id()).executes(ctx -> {
                            // Only one player is taken here, whereas Minecraft's targets accept
                            // several players.
                            ServerPlayer player = EntityArgument.getPlayer(ctx, "targets");
                            // Any id is wrapped in a new holder here, whereas Minecraft looks it
                            // up among the server's advancements and fails the command for an
                            // unknown one.
                            AdvancementHolder advancement = new AdvancementHolder(ResourceLocationArgument.getId(ctx, "advancement"));
                            String name = player.getGameProfile().getName();
                            if (!ctx.getSource().getServer().getPlayerList().getPlayerAdvancements(player).award(advancement, "command"))
                                throw new CommandSyntaxException("Couldn't grant advancement [" + advancement.id() + "] to " + name + " as they already have it");
                            ctx.getSource().sendSuccess(() -> Component.literal("Granted the advancement [" + advancement.id() + "] to " + name), true);
                            return 1;
                        }))))));
    }
}
