/*
 * Registers a "raidboss spawn" command for sources with permission level 2. The command creates a
 * RaidGreaterDaemonEntity in the caller's level at the caller's position, runs finalizeSpawn with
 * the COMMAND spawn type, adds the entity to the world and reports success to the caller.
 */
package com.daltario.tensura_minesura.feature.raidboss;

import com.daltario.tensura_minesura.ModContent;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** {@code /raidboss spawn} (op): summons the raid Greater Daemon at the caller; RaidBossConfig applies at spawn. */
public class RaidBossCommand {

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("raidboss")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.literal("spawn").executes(this::spawn)));
    }

    private int spawn(CommandContext<CommandSourceStack> ctx) {
        ServerLevel level = ctx.getSource().getLevel();
        Vec3 pos = ctx.getSource().getPosition();
        // create can return null, and that case is reported as a failure with result 0 before
        // anything is placed.
        RaidGreaterDaemonEntity boss = ModContent.RAID_GREATER_DAEMON.get().create(level);
        if (boss == null) {
            ctx.getSource().sendFailure(Component.literal("§cThe raid boss could not be summoned."));
            return 0;
        }
        // The boss faces yaw 0 and pitch 0, whichever way the caller is facing.
        boss.moveTo(pos.x, pos.y, pos.z, 0.0F, 0.0F);
        // finalizeSpawn runs before addFreshEntity, so spawn-time setup is complete before the
        // boss joins the world. Difficulty is read at the boss's own block position.
        boss.finalizeSpawn(level, level.getCurrentDifficultyAt(boss.blockPosition()), MobSpawnType.COMMAND, null);
        level.addFreshEntity(boss);
        // Passing true also sends the success message to other operators.
        ctx.getSource().sendSuccess(() -> Component.literal("§4[Raid] §cA Greater Daemon descends."), true);
        return 1;
    }
}
