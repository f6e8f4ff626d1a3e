// Stand-in for Minecraft's ExecuteCommand: only "execute in <dimension> run <command>".
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;

/** Runs the rest of the line with the source moved into another dimension's level. */
public class ExecuteCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("execute").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("in").then(Commands.argument("dimension", ResourceLocationArgument.id())
                        .then(Commands.literal("run").then(Commands.argument("command", StringArgumentType.greedyString()).executes(ctx -> {
                            ServerLevel level = ctx.getSource().getServer().getLevel(
                                    ResourceKey.create(Registries.DIMENSION, ResourceLocationArgument.getId(ctx, "dimension")));
                            if (level == null) throw new CommandSyntaxException("Unknown dimension '" + ResourceLocationArgument.getId(ctx, "dimension") + "'");
                            // The rest of the line is parsed again as a fresh command string with
                            // the moved source, and its result is returned; the game instead
                            // redirects into its command tree.
                            return dispatcher.execute(StringArgumentType.getString(ctx, "command"), ctx.getSource().withLevel(level));
                        }))))));
    }
}
