package com.daltario.tensura_minesura.event;

import com.daltario.tensura_minesura.ability.skill.extra.AuraBulwarkSkill;
import com.daltario.tensura_minesura.core.ModUtil;
import com.daltario.tensura_minesura.network.ModNetworking;
import com.daltario.tensura_minesura.registry.extra.ExtraSkills;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.data.TensuraTags;
import io.github.manasmods.tensura.entity.magic.barrier.RangedBarrierEntity;
import io.github.manasmods.tensura.entity.monster.IfritEntity;
import io.github.manasmods.tensura.registry.battlewill.UtilityArts;
import io.github.manasmods.tensura.registry.item.TensuraConsumableItems;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Aura Bulwark (extra skill) event handling.
 *
 * <ul>
 *   <li>Incoming damage is soaked by the bulwark points stored in {@code MinesuraAuraBulwark},
 *       each point absorbing 1.0 damage. Barrier-bypass damage passes through; breaks (overflow,
 *       insta-break attacker, aura drained) go through {@code breakBulwark}.</li>
 *   <li>Acquisition: slaying an Ifrit, eating an Enchanted Silver Apple and mastering Diamond Path
 *       teaches the skill.</li>
 *   <li>The stored points are synced to the owner on login and cleared client-side on respawn.</li>
 * </ul>
 */
public class AuraBulwarkHandler {

    /** Acquisition flags, stored under Player.PERSISTED_NBT_TAG. */
    private static final String IFRIT_FLAG = "MinesuraIfritSlain";
    /**
     * Both flags live in the persisted sub-tag, not the root of the persistent data.
     */
    private static final String APPLE_FLAG = "MinesuraSilverAppleEaten";

    //====== Shield: soak incoming damage with bulwark points ======

    /**
     * Soaks incoming damage with the stored bulwark points; every point of damage absorbed costs
     * 20 aura.
     */
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        // Absorption and aura payment happen only on the server.
        if (victim.level().isClientSide) return;
        if (!AuraBulwarkSkill.hasBulwark(victim)) return;

        DamageSource src = event.getSource();
        // Barrier-bypassing damage ignores the bulwark entirely and leaves the points untouched.
        if (src.is(TensuraTags.DamageTypes.BYPASS_BARRIER)) return;
        float points = victim.getPersistentData().getFloat("MinesuraAuraBulwark");
        if (points <= 0) return;

        // Attackers that insta-break barriers break the bulwark outright.
        if (src.getEntity() instanceof LivingEntity atk
                && RangedBarrierEntity.shouldInstaBreak(victim, atk)) {
            // The amount is not changed after the break, so the hit lands in full.
            AuraBulwarkSkill.breakBulwark(victim);
            return;                                                // full damage passes
        }

        float dmg = event.getAmount();
        // The bypass share is capped at the full hit. Example: 10 damage with bypass level 0.3
        // gives bypass 3. With 5 points, overflow is max(7 − 5, 0) = 2, so newDamage is 5 and 5
        // damage is absorbed.
        float bypass = Math.min(dmg * ((TensuraDamageSource) src).tensura$getBarrierBypassLevel(), dmg);
        float overflow = (float) Math.max((double) (dmg - bypass) - points, 0.0);
        // The bulwark breaks on overflow, but the absorbed part is still charged in aura below.
        if (overflow > 0) AuraBulwarkSkill.breakBulwark(victim);     // more damage than points left
        float newDamage = overflow + bypass;

        // Absorbed damage is paid for in aura; whatever can't be paid goes through and breaks the bulwark.
        double apNeeded = (dmg - newDamage) * 20.0;
        // Each absorbed point costs 20 aura, and the cast to int drops any fractional aura. A
        // shortfall is turned back into damage. Example: a 40-aura shortfall adds 2 damage and
        // breaks the bulwark.
        double shortfall = EnergyHelper.isOutOfAuraConsuming(victim, (int) apNeeded);
        if (shortfall > 0) {
            newDamage += (float) (shortfall / 20);
            AuraBulwarkSkill.breakBulwark(victim);
        }
        event.setAmount(newDamage);
    }

    //====== Death: Ifrit slain flag ======

    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof IfritEntity)) return;
        // The killer is the responsible entity of the source, and only a ServerPlayer sets the
        // flag.
        if (!(event.getSource().getEntity() instanceof ServerPlayer killer)) return;
        setFlag(killer, IFRIT_FLAG);
    }

    //====== Persistence: resync the owner's bulwark on login ======

    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Pushes the stored point value to the owner's client so its display matches the server.
        ModNetworking.sendBarrier(player, player.getPersistentData().getFloat("MinesuraAuraBulwark"));
    }

    /** Sends an empty bulwark to the client on respawn. */
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Only the client view is reset here. The server-side points are not touched.
            ModNetworking.sendBarrier(player, 0f);
        }
    }

    //====== Apple: eat Enchanted Silver Apple flag ======

    public static void onUseItemFinish(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The Finish event means the apple was fully eaten, not just started.
        if (event.getItem().getItem() != TensuraConsumableItems.ENCHANTED_SILVER_APPLE.get()) return;
        setFlag(player, APPLE_FLAG);
    }

    //====== Tick: acquisition check (every 40 ticks) ======

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Acquisition is checked once every 40 ticks, not every tick.
        if (player.tickCount % 40 != 0) return;

        AuraBulwarkSkill skill = ExtraSkills.AURA_BULWARK.get();
        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        if (skills.getSkill(skill.getRegistryName()).isPresent()) return;   // already learned
        // All three conditions are required. The flag reads short-circuit before the skill lookup.
        if (!(hasFlag(player, IFRIT_FLAG) && hasFlag(player, APPLE_FLAG) && isDiamondPathMastered(player))) return;

        grantLearned(player, skill);
    }

    /** Teaches the skill and notifies the player with a sound and an AQUA chat line. */
    private static void grantLearned(ServerPlayer player, AuraBulwarkSkill skill) {
        // No sound or message is played if the grant fails.
        if (!ModUtil.grantLearnedDirect(player, skill)) return;
        player.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.8f, 1.2f);
        player.displayClientMessage(Component.translatable("tensura_minesura.aura_bulwark.learned")
                .withStyle(ChatFormatting.AQUA), false);
    }

    private static boolean isDiamondPathMastered(ServerPlayer player) {
        ManasSkill diamondPath = UtilityArts.DIAMOND_PATH.get();
        // An unlearned Diamond Path counts as not mastered.
        return SkillAPI.getSkillsFrom(player).getSkill(diamondPath.getRegistryName())
                .map(inst -> inst.isMastered(player)).orElse(false);
    }

    // ── Flag persistence helpers (Player.PERSISTED_NBT_TAG store, raw String keys) ──────────

    /** Wipes both acquisition flags. */
    public static void clearProgress(Player p) {
        // If the sub-tag is missing, getCompound returns a detached empty tag and the removes
        // change nothing. When it exists, they edit it in place.
        CompoundTag sub = p.getPersistentData().getCompound(Player.PERSISTED_NBT_TAG);
        sub.remove(IFRIT_FLAG);
        sub.remove(APPLE_FLAG);
    }

    private static boolean hasFlag(Player p, String key) {
        // A missing sub-tag or key reads as false.
        return p.getPersistentData().getCompound(Player.PERSISTED_NBT_TAG).getBoolean(key);
    }

    private static void setFlag(Player p, String key) {
        CompoundTag root = p.getPersistentData();
        CompoundTag sub = root.getCompound(Player.PERSISTED_NBT_TAG);
        sub.putBoolean(key, true);
        // The sub-tag is written back because getCompound returns a detached new tag when none
        // exists. Without this, the first flag would be lost.
        root.put(Player.PERSISTED_NBT_TAG, sub);
    }
}
