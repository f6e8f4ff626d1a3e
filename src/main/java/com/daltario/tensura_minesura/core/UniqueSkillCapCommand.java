/*
 * Provides /uniqueskillcap, which reads and writes a limit on how many Unique skills a player may
 * hold. There are two layers: a server game rule acts as the global default, and an integer in a
 * player's persistent data overrides it for that player. getEffectiveCap picks the override when
 * present and otherwise the game rule. countUnique counts a player's learned skills of the UNIQUE
 * type, so the get command can show the cap next to what the player owns. Any negative value is
 * shown as unlimited, and the set arguments do not accept values below -1.
 */
package com.daltario.tensura_minesura.core;

import com.daltario.tensura_minesura.ModContent;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * /uniqueskillcap — view/set the global and per-player Unique-Skill ownership limit.
 *
 *   /uniqueskillcap get                        show global limit
 *   /uniqueskillcap set <amount>               set global limit  (-1 = unlimited)
 *   /uniqueskillcap player <p> get             show that player's effective limit
 *   /uniqueskillcap player <p> set <amount>    set a personal override
 *   /uniqueskillcap player <p> reset           remove personal override (revert to global)
 */
public class UniqueSkillCapCommand {

    /**
     * The presence of this key marks an override, even when its value is -1, which means
     * unlimited. That player then ignores the global rule entirely.
     */
    public static final String PD_CAP_OVERRIDE = "UniqueSkillCapOverride";

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // The get branches have no requires clause, so any source can run them. Set and reset need
        // permission level 2, and players without it do not see those branches.
        event.getDispatcher().register(
                Commands.literal("uniqueskillcap")
                        // Any player can see the global cap.
                        .then(Commands.literal("get")
                                .executes(this::cmdGetGlobal))
                        // Only ops (permission level 2) can change the global cap.
                        .then(Commands.literal("set")
                                .requires(src -> src.hasPermission(2))
                                .then(Commands.argument("amount", IntegerArgumentType.integer(-1))
                                        .executes(this::cmdSetGlobal)))
                        .then(Commands.literal("player")
                                .then(Commands.argument("player", EntityArgument.player())
                                        // /uniqueskillcap player <target> get — anyone can inspect
                                        .then(Commands.literal("get")
                                                .executes(this::cmdGetPlayer))
                                        // /uniqueskillcap player <target> set <amount> — ops only
                                        .then(Commands.literal("set")
                                                .requires(src -> src.hasPermission(2))
                                                .then(Commands.argument("amount", IntegerArgumentType.integer(-1))
                                                        .executes(this::cmdSetPlayer)))
                                        // /uniqueskillcap player <target> reset — ops only
                                        .then(Commands.literal("reset")
                                                .requires(src -> src.hasPermission(2))
                                                .executes(this::cmdResetPlayer)))));
    }

    // -------------------------------------------------------------------------

    private int cmdGetGlobal(CommandContext<CommandSourceStack> ctx) {
        // The cap itself is returned as the command result, so an unlimited global cap returns -1.
        int cap = ctx.getSource().getServer().getGameRules().getInt(ModContent.UNIQUE_SKILL_CAP);
        ctx.getSource().sendSuccess(
                () -> Component.literal("§6[Unique Skill Cap] §fGlobal limit: " + formatCap(cap)),
                false);
        return cap;
    }

    private int cmdSetGlobal(CommandContext<CommandSourceStack> ctx) {
        int amount = IntegerArgumentType.getInteger(ctx, "amount");
        // Updates the game rule object in place, passing the server along with the new value.
        ctx.getSource().getServer().getGameRules()
                .getRule(ModContent.UNIQUE_SKILL_CAP)
                .set(amount, ctx.getSource().getServer());
        // The true flag also broadcasts the change to other operators, unlike the read-only get
        // commands.
        ctx.getSource().sendSuccess(
                () -> Component.literal("§6[Unique Skill Cap] §fGlobal limit set to " + formatCap(amount) + "."),
                true);
        return 1;
    }

    private int cmdGetPlayer(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        int effective = getEffectiveCap(target);
        // Decides the wording below. With an override of 3 and a global cap of 1, the line reads
        // "personal: 3 (global: 1)". With no override, it shows the global value and marks it as
        // the default.
        boolean hasOverride = target.getPersistentData().contains(PD_CAP_OVERRIDE);
        int global = ctx.getSource().getServer().getGameRules().getInt(ModContent.UNIQUE_SKILL_CAP);
        long owned = countUnique(target);

        String capInfo = hasOverride
                ? "§fpersonal: " + formatCap(effective) + " §7(global: " + formatCap(global) + ")"
                : "§f" + formatCap(effective) + " §7(global default)";

        ctx.getSource().sendSuccess(
                () -> Component.literal("§6[Unique Skill Cap] §e" + target.getGameProfile().getName()
                        + "§f — cap: " + capInfo
                        + " §7| owns §e" + owned + "§7 unique skill(s)"),
                false);
        return 1;
    }

    private int cmdSetPlayer(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        int amount = IntegerArgumentType.getInteger(ctx, "amount");
        // Overwrites any earlier override. A value of -1 is stored as-is and makes this player
        // unlimited whatever the global cap is.
        target.getPersistentData().putInt(PD_CAP_OVERRIDE, amount);
        ctx.getSource().sendSuccess(
                () -> Component.literal("§6[Unique Skill Cap] §e" + target.getGameProfile().getName()
                        + "§f's personal limit set to " + formatCap(amount) + "."),
                true);
        return 1;
    }

    private int cmdResetPlayer(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        // The key is removed whether or not it exists, and the message always reports the current
        // global cap as the one that now applies.
        target.getPersistentData().remove(PD_CAP_OVERRIDE);
        int global = ctx.getSource().getServer().getGameRules().getInt(ModContent.UNIQUE_SKILL_CAP);
        ctx.getSource().sendSuccess(
                () -> Component.literal("§6[Unique Skill Cap] §e" + target.getGameProfile().getName()
                        + "§f's personal override removed. Will use global limit: " + formatCap(global) + "."),
                true);
        return 1;
    }

    // -------------------------------------------------------------------------

    public static int getEffectiveCap(Player player) {
        var pd = player.getPersistentData();
        // The override check comes first, so a stored value wins even when the global cap is
        // lower. The fallback reads the game rules through the player's own level.
        if (pd.contains(PD_CAP_OVERRIDE)) return pd.getInt(PD_CAP_OVERRIDE);
        return player.level().getGameRules().getInt(ModContent.UNIQUE_SKILL_CAP);
    }

    public static long countUnique(Player player) {
        // Only learned skills that are Tensura Skill instances with type UNIQUE are counted; any
        // other ManasSkill is left out.
        return SkillAPI.getSkillsFrom(player).getLearnedSkills().stream()
                .filter(inst -> {
                    ManasSkill skill = inst.getSkill();
                    return skill instanceof Skill s && s.getType() == Skill.SkillType.UNIQUE;
                })
                .count();
    }

    private static String formatCap(int cap) {
        // Any negative value is displayed as unlimited, which matches the -1 floor on the set
        // arguments.
        return cap < 0 ? "§aUnlimited" : "§e" + cap;
    }
}
