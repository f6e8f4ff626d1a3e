// Stand-in for Tensura Reincarnated's /tensura command: only "tensura edit <player> ...": abilities (which Tensura Minesura runs) and states.
package io.github.manasmods.tensura.command;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.function.BiConsumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * An operator grants or revokes a player's ability (skill) by its id, sets its mastery, and sets the player's
 * True Demon Lord / True Hero awakening, name, EP, sleep mode time (ticks) and spiritual form.
 */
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
                                        .executes(ctx -> edit(ctx, false))))
                                .then(Commands.literal("mastery").then(Commands.argument("ability", ResourceLocationArgument.id())
                                        .then(Commands.argument("mastery", DoubleArgumentType.doubleArg(0)).executes(TensuraCommand::mastery)))))
                        .then(flag("true_demon_lord", IExistence::setTrueDemonLord))
                        .then(flag("true_hero", IExistence::setTrueHero))
                        .then(flag("spiritual_form", IExistence::setSpiritualForm))
                        .then(Commands.literal("name").then(Commands.argument("name", StringArgumentType.word())
                                .executes(ctx -> state(ctx, "name", StringArgumentType.getString(ctx, "name"), IExistence::setName))))
                        .then(Commands.literal("ep").then(Commands.argument("ep", DoubleArgumentType.doubleArg(0))
                                .executes(ctx -> state(ctx, "ep", DoubleArgumentType.getDouble(ctx, "ep"), IExistence::setEP))))
                        .then(Commands.literal("sleep_mode").then(Commands.argument("ticks", IntegerArgumentType.integer(0))
                                .executes(ctx -> state(ctx, "sleep_mode", IntegerArgumentType.getInteger(ctx, "ticks"), IExistence::setSleepModeTime)))))));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> flag(String name, BiConsumer<IExistence, Boolean> setter) {
        return Commands.literal(name).then(Commands.argument("value", BoolArgumentType.bool())
                .executes(ctx -> state(ctx, name, BoolArgumentType.getBool(ctx, "value"), setter)));
    }

    private static <T> int state(CommandContext<CommandSourceStack> ctx, String name, T value, BiConsumer<IExistence, T> setter) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
        setter.accept(TensuraStorages.getExistenceFrom(player), value);
        ctx.getSource().sendSuccess(() -> Component.literal("Set " + name + " of " + player.getGameProfile().getName() + " to " + value), true);
        return 1;
    }

    private static int mastery(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
        ResourceLocation id = ResourceLocationArgument.getId(ctx, "ability");
        String name = player.getGameProfile().getName();
        ManasSkillInstance skill = SkillAPI.getSkillsFrom(player).getSkill(id).orElse(null);
        if (skill == null) {
            ctx.getSource().sendFailure(Component.literal(name + " does not have " + id));
            return 0;
        }
        skill.setMastery(Math.min(DoubleArgumentType.getDouble(ctx, "mastery"), skill.getMaxMastery()));
        ctx.getSource().sendSuccess(() -> Component.literal("Set mastery of " + id + " for " + name + " to " + skill.getMastery() + "/"
                + skill.getMaxMastery() + (skill.isMastered(player) ? " (mastered)" : "")), true);
        return 1;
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
