package com.daltario.tensura_minesura.ability.skill.common.solarsynthesis;

import com.daltario.tensura_minesura.ModContent;
import com.daltario.tensura_minesura.core.ModUtil;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Handles Solar Synthesis: passive magicule regen under open daytime sky, and unlocking the skill
 * by breaking leaves under the same conditions.
 */
public class SolarSynthesisEvents {

    private static final ResourceLocation SOLAR_SYNTHESIS_ID = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "solar_synthesis");

    @SubscribeEvent
    public void onSolarSynthesisTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) {
            return;
        }
        // Only check once per second.
        if (player.tickCount % 20 != 0) {
            return;
        }
        CompoundTag pdata = player.getPersistentData();
        // Lazy on-demand check -- covers skills granted by any path besides breaking leaves.
        if (!pdata.getBoolean("SolarSynthesisUnlocked")) {
            if (ModUtil.hasSkill(player, SOLAR_SYNTHESIS_ID)) {
                pdata.putBoolean("SolarSynthesisUnlocked", true);
            } else {
                return;
            }
        }
        Level level = player.level();
        // Regen only in daytime, under open sky, while not raining/thundering.
        if (!level.isDay() || !level.canSeeSky(player.blockPosition()) || level.isRaining() || level.isThundering()) {
            return;
        }
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        double maxMagicule = EnergyHelper.getMaxMagicule(player);
        double current = existence.getMagicule();
        // At or above max nothing is written and the storage is not marked dirty.
        if (current >= maxMagicule) {
            return;
        }
        double regenAmount = maxMagicule * SolarSynthesisConfig.REGEN_PERCENT_PER_SECOND.get();
        // Capped at max. For example, with max 1000 and rate 0.002 the gain is 2, so a current
        // value of 999 becomes 1000.
        existence.setMagicule(Math.min(current + regenAmount, maxMagicule));
        existence.markDirty();
    }

    /**
     * Counts leaf blocks broken by the player for the skill's unlock, and grants the skill
     * directly once the configured count is reached. Skipped entirely if the player already has
     * the skill, or if skill gain is restricted.
     */
    @SubscribeEvent
    public void onFloraResonanceBreak(BlockEvent.BreakEvent event) {
        if (event.getLevel().isClientSide()) {
            return;
        }
        Player player = event.getPlayer();
        if (player == null) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        if (data.getBoolean("SolarSynthesisUnlocked")) {
            return;
        }
        // This runs before the restriction check, so the flag gets synced even for restricted
        // players.
        if (ModUtil.hasSkill(player, SOLAR_SYNTHESIS_ID)) {
            // Has the skill already -- just sync the guard flag.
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
        // Same sky/daytime/dry conditions as the regen tick above.
        if (!level.isDay() || !level.canSeeSky(player.blockPosition()) || level.isRaining() || level.isThundering()) {
            return;
        }
        int unlockLeafCount = SolarSynthesisConfig.UNLOCK_LEAF_COUNT.get();
        // A missing key reads as 0, so the first leaf counts as 1, shown as "1/2020" with the
        // default config.
        int count = data.getInt("SolarSynthesisLeaves") + 1;
        if (count < unlockLeafCount) {
            data.putInt("SolarSynthesisLeaves", count);
            player.displayClientMessage(Component.literal("§2" + count + "/" + unlockLeafCount + " floral resonance"), true);
            return;
        }
        // On failure the counter is not saved. It stays at the count minus one, so each later leaf
        // tries the grant again.
        if (!ModUtil.grantExtraSkill(player, (ManasSkill) ModContent.SOLAR_SYNTHESIS.get())) {
            return;
        }
        data.putBoolean("SolarSynthesisUnlocked", true);
        data.remove("SolarSynthesisLeaves");
        player.sendSystemMessage(Component.literal("§2Your soul has entered perfect harmony with nature! You have unlocked the passive skill Solar Synthesis."));
    }
}
