package com.daltario.tensura_minesura.ability.skill.unique.divinforge;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Divine Forge — Unyielding Force.
 *
 * When HP ≤ 30% after taking damage, the skill auto-activates:
 *   • Full HP restored instantly
 *   • Regeneration for 60 seconds (1200 ticks)
 *   • Strengthen for 60 seconds (or vanilla Strength as a fallback if the
 *     tensura:strengthen effect is not registered)
 *   • Cooldown: 10 minutes (12 000 ticks tracked via persistent data)
 */
@EventBusSubscriber(modid = "tensura_minesura")
public final class DivinForgeEvents {

    private static final String SKILL_ID        = "tensura_minesura:divine_forge";
    private static final String PD_LAST_USED    = "UnyieldingForceLastUsed";
    private static final long   COOLDOWN_TICKS  = 12_000L;   // 10 minutes
    private static final float  TRIGGER_THRESHOLD = 0.30f;   // 30% HP

    private DivinForgeEvents() {}

    // ── Auto-trigger: fires when the player takes damage ≤ 30% HP ───────────

    @SubscribeEvent
    public static void onDamagePost(LivingDamageEvent.Post event) {
        // Only players can trigger this; other living entities return here.
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.level().isClientSide()) return;

        // Check HP threshold
        float hpRatio = player.getHealth() / player.getMaxHealth();
        // This runs after the damage has been applied, so the ratio is post-hit health. Exactly
        // 30% still triggers, e.g. 6 of 20 HP gives 0.30.
        if (hpRatio > TRIGGER_THRESHOLD) return;

        // Player must have the skill
        SkillStorage skillsContainer = SkillAPI.getSkillsFrom(player);
        Optional<ManasSkillInstance> skillOpt =
            skillsContainer.getSkill(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "divine_forge"));
        if (skillOpt.isEmpty()) return;

        // Cooldown check via persistent data
        CompoundTag pd = player.getPersistentData();
        long gameTime  = player.level().getGameTime();
        // A player who has never triggered reads 0 here. That is why the contains() check is
        // needed: without it, any world younger than 12 000 ticks would block the first use.
        long lastUsed  = pd.getLong(PD_LAST_USED);
        // With a last use at tick 5 000, the skill stays blocked until tick 17 000.
        if (pd.contains(PD_LAST_USED) && gameTime - lastUsed < COOLDOWN_TICKS) return;

        // ── Activate ──────────────────────────────────────────────────────────
        pd.putLong(PD_LAST_USED, gameTime);

        // 1. Full HP
        player.setHealth(player.getMaxHealth());

        // 2. Regeneration — 60 s
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 1200, 4, false, true));

        // 3. Strengthen — 60 s
        // Strengthen is a tensura effect; fall back to vanilla Strength if not found.
        var bregItem = BuiltInRegistries.MOB_EFFECT.getHolder(
                ResourceLocation.fromNamespaceAndPath("tensura", "strengthen"));
        // Amplifier 7 is level VIII, and both branches last 1200 ticks. Regeneration above uses
        // amplifier 4, which is level V.
        if (bregItem.isPresent()) {
            player.addEffect(new MobEffectInstance(bregItem.get(), 1200, 7, false, true));
        } else {
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 1200, 7, false, true));
        }

        // 4. Activation effects — rising flames + ground burst
        if (player.level() instanceof ServerLevel sl) {
            // Dense flame column rising around the player
            sl.sendParticles(ParticleTypes.FLAME,
                    player.getX(), player.getY() + 1.0, player.getZ(),
                    60, 1.0, 1.5, 1.0, 0.15);
            // Lava at the feet
            sl.sendParticles(ParticleTypes.LAVA,
                    player.getX(), player.getY() + 0.5, player.getZ(),
                    20, 0.5, 0.5, 0.5, 0.0);
            // Explosion at centre
            sl.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
                    player.getX(), player.getY() + 0.5, player.getZ(),
                    2, 0.3, 0.3, 0.3, 0.0);
        }

        player.sendSystemMessage(Component.literal(
                "§6[Unyielding Force] §fYour will refuses to break! §7(10 min cooldown)"));
    }

    // ── Magma block cleanup ───────────────────────────────────────────────────

    record BlockRemoval(ResourceKey<Level> dim, BlockPos pos, long tick) {}

    /**
     * Entries are only consumed here, by each server level's tick.
     */
    static final Queue<BlockRemoval> BLOCK_REMOVALS = new ConcurrentLinkedQueue<>();

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getLevel() instanceof ServerLevel sl)) return;

        long now = sl.getGameTime();
        // Each level's tick only takes entries for its own dimension and leaves the rest for
        // theirs. A due entry is always dropped, but the block is removed only if it is still
        // magma, so a block replaced in the meantime is left alone.
        BLOCK_REMOVALS.removeIf(r -> {
            if (!r.dim().equals(sl.dimension())) return false;
            if (now < r.tick()) return false;
            if (sl.getBlockState(r.pos()).is(Blocks.MAGMA_BLOCK))
                sl.removeBlock(r.pos(), false);
            return true;
        });
    }
}
