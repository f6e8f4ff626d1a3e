// Stand-in for Minecraft's EntityArgument: a player named in the command (or @s / @p), resolved through the server's player list.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<String> {
    private EntityArgument() {
    }

    public static EntityArgument player() {
        return new EntityArgument();
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            String sel = reader.readUnquotedString();
            // Accepts only @s and @p, unlike Minecraft, which also takes @a, @e and @r.
            if (sel.equals("s") || sel.equals("p")) return "@" + sel;
            reader.setCursor(start);
            throw new CommandSyntaxException("Unknown selector type '@" + sel + "'", reader);
        }
        String name = reader.readUnquotedString();
        if (name.isEmpty()) throw new CommandSyntaxException("Invalid name or UUID", reader);
        return name;
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String target = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        ServerPlayer player;
        if (target.equals("@s") || target.equals("@p")) {
            // @p gives the source's own player, unlike Minecraft, which picks the nearest player.
            player = source.getPlayer();
        } else {
            player = source.getServer().getPlayerList().getPlayerByName(target);
        }
        if (player == null) throw new CommandSyntaxException("No player was found");
        return player;
    }
}
