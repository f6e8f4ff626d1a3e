/*
 * Server-side handlers that unlock Solar Synthesis through leaf breaking and then regenerate
 * magicule once the skill is owned. Both handlers use the SolarSynthesisUnlocked persistent flag
 * as a fast path, and both apply the same test of daylight, open sky and no rain or thunder. The
 * break handler counts leaves in SolarSynthesisLeaves up to the configured total, then sets the
 * flag and grants the skill through a server command. The tick handler only regenerates once the
 * flag is set or the skill is found.
 */
package com.daltario.tensura_minesura.skill.common.solarsynthesis;

import com.daltario.tensura_minesura.core.ModUtil;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class SolarSynthesisEvents {

    private static final ResourceLocation SOLAR_SYNTHESIS_ID = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "solar_synthesis");

    @SubscribeEvent
    public void onSolarSynthesisTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        // Runs once every 20 ticks, so the per-second config rate is applied once per second.
        if (player.tickCount % 20 != 0) return;

        CompoundTag pdata = player.getPersistentData();
        // A missing flag is filled in when the skill is already owned; otherwise the method
        // returns and no regeneration runs.
        if (!pdata.getBoolean("SolarSynthesisUnlocked")) {
            if (!ModUtil.hasSkill(player, SOLAR_SYNTHESIS_ID)) {
                return;
            }
            pdata.putBoolean("SolarSynthesisUnlocked", true); // Keep data consistency if already owned
        }

        Level level = player.level();
        if (!level.isDay() || !level.canSeeSky(player.blockPosition()) || level.isRaining() || level.isThundering()) {
            return;
        }

        IExistence existence = TensuraStorages.getExistenceFrom(player);
        double maxMagicule = EnergyHelper.getMaxMagicule(player);
        double current = existence.getMagicule();

        if (current >= maxMagicule) return;

        // Example: max 1000 at the default 0.005 gives 5 per pulse; with 998 current, min caps the
        // result at 1000.
        double regenAmount = maxMagicule * SolarSynthesisConfig.REGEN_PERCENT_PER_SECOND.get();
        existence.setMagicule(Math.min(current + regenAmount, maxMagicule));
        existence.markDirty();
    }

    @SubscribeEvent
    public void onFloraResonanceBreak(BlockEvent.BreakEvent event) {
        if (event.getLevel().isClientSide()) return;
        Player player = event.getPlayer();
        if (player == null) return;

        CompoundTag data = player.getPersistentData();
        if (data.getBoolean("SolarSynthesisUnlocked")) {
            return;
        }

        // A player who already owns the skill only gets the flag set, and no leaves are counted.
        if (ModUtil.hasSkill(player, SOLAR_SYNTHESIS_ID)) {
            data.putBoolean("SolarSynthesisUnlocked", true);
            return;
        }

        if (ModUtil.skillGainRestricted(player)) {
            return;
        }

        if (!event.getState().is(BlockTags.LEAVES)) {
            return;
        }

        Level level = player.level();
        if (!level.isDay() || !level.canSeeSky(player.blockPosition()) || level.isRaining() || level.isThundering()) {
            return;
        }

        int unlockLeafCount = SolarSynthesisConfig.UNLOCK_LEAF_COUNT.get();
        // A missing counter reads as 0. With the default 2020, a stored 2018 becomes 2019 and is
        // saved with a progress message; the next leaf reaches 2020 and unlocks.
        int count = data.getInt("SolarSynthesisLeaves") + 1;
        if (count < unlockLeafCount) {
            data.putInt("SolarSynthesisLeaves", count);
            player.displayClientMessage(Component.literal("§2" + count + "/" + unlockLeafCount + " floral resonance"), true);
            return;
        }

        // The flag is set and the counter removed before the grant, so later breaks return at the
        // first check.
        data.putBoolean("SolarSynthesisUnlocked", true);
        data.remove("SolarSynthesisLeaves");

        // Grant skill via command
        if (player.getServer() != null) {
            MinecraftServer server = player.getServer();
            String playerName = player.getGameProfile().getName();

            // Disable output
            GameRules gameRules = server.getGameRules();
            // Command feedback is switched off for the grant, and the previous rule value is
            // restored afterwards.
            boolean prevFeedback = gameRules.getBoolean(GameRules.RULE_SENDCOMMANDFEEDBACK);
            gameRules.getRule(GameRules.RULE_SENDCOMMANDFEEDBACK).set(false, server);

            CommandSourceStack commandSource = server.createCommandSourceStack()
                    .withSuppressedOutput()
                    .withPermission(4);
            server.getCommands().performPrefixedCommand(commandSource,
                    "tensura edit " + playerName + " ability grant tensura_minesura:solar_synthesis");

            // Reset output
            gameRules.getRule(GameRules.RULE_SENDCOMMANDFEEDBACK).set(prevFeedback, server);
        }

        // Sent even when getServer is null and no grant ran.
        player.sendSystemMessage(Component.literal("§2Your soul has entered perfect harmony with nature! You have unlocked the passive skill Solar Synthesis."));
    }
}
