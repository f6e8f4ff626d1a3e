// Stand-in for Minecraft's WeatherCommand: only "weather clear" and "weather rain".
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/** Sets the overworld's weather (the weather every level shares in the game). */
public class WeatherCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Unlike Minecraft's, no duration argument or thunder, and the reply is untranslated.
        dispatcher.register(Commands.literal("weather").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("clear").executes(ctx -> set(ctx.getSource(), false)))
                .then(Commands.literal("rain").executes(ctx -> set(ctx.getSource(), true))));
    }

    private static int set(CommandSourceStack source, boolean rain) {
        source.getServer().overworld().setWeather(rain, false);
        source.sendSuccess(() -> Component.literal("Set the weather to " + (rain ? "rain" : "clear")), true);
        return 1;
    }
}
