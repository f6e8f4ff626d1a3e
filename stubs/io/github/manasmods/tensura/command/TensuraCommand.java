// Stand-in for Tensura Reincarnated's /tensura command: only "tensura edit <player> ability grant|revoke <ability>", which Tensura Minesura runs.
package io.github.manasmods.tensura.command;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** An operator grants or revokes a player's ability (skill) by its id. */
public final class TensuraCommand {
    private TensuraCommand() {
    }

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("tensura").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("edit").then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.literal("ability")
                                .then(Commands.literal("grant").then(Commands.argument("ability", ResourceLocationArgument.id())
                                        .executes(ctx -> edit(ctx, true))))
                                .then(Commands.literal("revoke").then(Commands.argument("ability", ResourceLocationArgument.id())
                                        .executes(ctx -> edit(ctx, false))))))));
    }

    private static int edit(CommandContext<CommandSourceStack> ctx, boolean grant) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
        ResourceLocation id = ResourceLocationArgument.getId(ctx, "ability");
        String name = player.getGameProfile().getName();
        boolean done;
        if (grant) {
            ManasSkill skill = SkillAPI.getSkillRegistry().get(id);
            if (skill == null) {
                ctx.getSource().sendFailure(Component.literal("Unknown ability " + id));
                return 0;
            }
            done = SkillAPI.getSkillsFrom(player).learnSkill(skill);
        } else {
            done = SkillAPI.getSkillsFrom(player).forgetSkill(id, null);
        }
        if (!done) {
            ctx.getSource().sendFailure(Component.literal((grant ? "Could not grant " : name + " does not have ") + id + (grant ? " to " + name : "")));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> Component.literal((grant ? "Granted " : "Revoked ") + id + (grant ? " to " : " from ") + name), true);
        return 1;
    }
}
