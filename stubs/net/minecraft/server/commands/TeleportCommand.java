// Stand-in for Minecraft's TeleportCommand: only "tp [<player>] <x> <y> <z> [<yaw> <pitch>]".
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Locale;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Moves a player to a position in the source's level (which "execute in" may change). */
public class TeleportCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Coordinates are absolute numbers and the target is one player; the game also takes ~ and
        // ^ positions, entity selectors and facing targets.
        dispatcher.register(Commands.literal("tp").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(location(ctx -> ctx.getSource().getPlayerOrException()))
                .then(Commands.argument("target", EntityArgument.player()).then(location(ctx -> EntityArgument.getPlayer(ctx, "target")))));
    }

    private interface Target {
        ServerPlayer get(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException;
    }

    private static RequiredArgumentBuilder<CommandSourceStack, Double> location(Target target) {
        return Commands.argument("x", DoubleArgumentType.doubleArg()).then(Commands.argument("y", DoubleArgumentType.doubleArg())
                .then(Commands.argument("z", DoubleArgumentType.doubleArg()).executes(ctx -> teleport(ctx, target, null))
                        .then(Commands.argument("yaw", FloatArgumentType.floatArg()).then(Commands.argument("pitch", FloatArgumentType.floatArg(-90, 90))
                                .executes(ctx -> teleport(ctx, target, new float[] {FloatArgumentType.getFloat(ctx, "yaw"), FloatArgumentType.getFloat(ctx, "pitch")}))))));
    }

    /** Moves the player there, facing the given yaw and pitch (or as it faced). */
    private static int teleport(CommandContext<CommandSourceStack> ctx, Target target, float[] rotation) throws CommandSyntaxException {
        ServerPlayer player = target.get(ctx);
        double x = DoubleArgumentType.getDouble(ctx, "x");
        double y = DoubleArgumentType.getDouble(ctx, "y");
        double z = DoubleArgumentType.getDouble(ctx, "z");
        // No bounds check is made before moving; the game refuses a position outside the world's
        // spawnable bounds.
        player.teleportTo(ctx.getSource().getLevel(), x, y, z, rotation == null ? player.getYRot() : rotation[0], rotation == null ? player.getXRot() : rotation[1]);
        ctx.getSource().sendSuccess(() -> Component.literal(String.format(Locale.ROOT, "Teleported %s to %f, %f, %f",
                player.getGameProfile().getName(), x, y, z)), true);
        return 1;
    }
}
