/*
 * Implements mimicry for players whose race is one of four faceless races. All state lives in the
 * player's persistent data: the object-form flag, the stolen face's UUID, name and end time, and
 * an ambush-primed flag. The damage handler boosts primed or backstab hits and then reveals the
 * attacker. It also strips the face from a damaged wearer. The target handler stops mobs from
 * targeting disguised players. The tick handler roots object form, expires faces, keeps the ambush
 * primed and rebroadcasts state through MimicryNet every 20 ticks.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.mimicry;

import com.daltario.tensura_minesura.ModContent;
import com.daltario.tensura_minesura.race.faceless.FacelessRaces;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class MimicryEvents {

    /**
     * isFaceless compares race registry names against this set; players of other races are ignored
     * by every handler here.
     */
    private static final Set<ResourceLocation> FACELESS_RACES = Set.of(
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "hollow_mimic"),
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "faceless_stalker"),
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "perfect_doppelganger"),
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "thousandth_face")
    );

    // ── Ambush bonus + auto-reveal ────────────────────────────────────────────────

    @SubscribeEvent
    public void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        Entity attackerE = event.getSource().getEntity();

        // The source entity is the one credited with the damage, which is not necessarily the
        // direct hitter.
        if (attackerE instanceof Player attacker && isFaceless(attacker)) {
            CompoundTag pd = attacker.getPersistentData();
            // A hit qualifies if any of these primed conditions holds, or if it lands from behind
            // even when unprimed.
            boolean primed = pd.getBoolean("MimicryAmbushPrimed")
                    || attacker.hasEffect(MobEffects.INVISIBILITY)
                    || !pd.getString("MimicryFaceUUID").isEmpty();
            boolean backstab = isBehind(attacker, victim);

            if (primed || backstab) {
                // Default multiplier 2.0 turns a 6-damage hit into 12.
                float mult = ambushMultiplier(attacker);
                event.setAmount(event.getAmount() * mult);
                if (attacker.level() instanceof ServerLevel sl) {
                    sl.sendParticles(ParticleTypes.CRIT,
                            victim.getX(), victim.getY() + victim.getBbHeight() * 0.5,
                            victim.getZ(), 20, 0.3, 0.4, 0.3, 0.2);
                }
                attacker.displayClientMessage(Component.literal(
                        String.format("§5✦ Ambush! §7×%.1f damage", mult)), true);
                // Revealing after the bonus means one ambush consumes the primed state, the
                // disguise and invisibility.
                reveal(attacker);
            }
        }

        // Taking damage while wearing a stolen face drops it.
        if (victim instanceof Player vp && isFaceless(vp)
                && !vp.getPersistentData().getString("MimicryFaceUUID").isEmpty()) {
            dropFace(vp, true);
        }
    }

    // ── Mobs can't target you in object form or while wearing a face ──────────────

    @SubscribeEvent
    public void onChangeTarget(LivingChangeTargetEvent event) {
        if (event.getNewAboutToBeSetTarget() instanceof Player p && isFaceless(p)) {
            CompoundTag pd = p.getPersistentData();
            // Cancelling keeps this player from becoming the mob's new target.
            if (pd.getBoolean("MimicryObjectForm") || !pd.getString("MimicryFaceUUID").isEmpty()) {
                event.setCanceled(true);
            }
        }
    }

    // ── Per-tick: durations, object-form lock, sync broadcast ─────────────────────

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        if (!isFaceless(player)) return;
        CompoundTag pd = player.getPersistentData();

        // Object form: rooted in place, no upward movement.
        if (pd.getBoolean("MimicryObjectForm")) {
            // Horizontal velocity is zeroed and vertical velocity is capped at zero, so the player
            // can fall but not rise. hurtMarked makes the server push this velocity to the client.
            player.setDeltaMovement(0, Math.min(0, player.getDeltaMovement().y), 0);
            player.hurtMarked = true;
            // Re-primed every tick while in object form; only reveal clears it.
            pd.putBoolean("MimicryAmbushPrimed", true);
        }

        // Stolen-face duration.
        String faceUuid = pd.getString("MimicryFaceUUID");
        if (!faceUuid.isEmpty()) {
            long end = pd.getLong("MimicryFaceEnd");
            // Compares absolute game time with the end written by stealFace; a missing end key
            // reads 0 and expires at once.
            if (player.level().getGameTime() >= end) {
                dropFace(player, true);
            } else {
                pd.putBoolean("MimicryAmbushPrimed", true);
            }
        }

        // Periodic state broadcast to clients.
        if (player.tickCount % 20 == 0
                && (pd.getBoolean("MimicryObjectForm") || !faceUuid.isEmpty())) {
            MimicryNet.broadcastState(player);
        }
    }

    // ── Face stealing (server) ─────────────────────────────────────────────────────

    public static void handleStealFace(ServerPlayer thief, UUID targetId, String targetName) {
        if (!isFaceless(thief)) return;
        // The target is looked up among online players by UUID.
        ServerPlayer target = thief.getServer().getPlayerList().getPlayer(targetId);
        if (target == null) {
            thief.displayClientMessage(Component.literal("§7That face is no longer here to take."), true);
            return;
        }
        stealFace(thief, target);
        // The cooldown is applied only after a successful steal; a missing target costs nothing.
        SkillAPI.getSkillsFrom(thief).getSkill(ModContent.MIMICRY.get())
                .ifPresent(inst -> inst.setCoolDown(30, 1));
    }

    /**
     * Overwrites any face already worn without calling dropFace and exits object form. The end is
     * the current time plus the race's duration: at time 12,000 with the default 600 ticks, it is
     * 12,600.
     */
    public static void stealFace(Player thief, Player target) {
        CompoundTag pd = thief.getPersistentData();
        pd.putBoolean("MimicryObjectForm", false);
        int duration = faceDuration(thief);
        pd.putString("MimicryFaceUUID", target.getUUID().toString());
        pd.putString("MimicryFaceName", target.getGameProfile().getName());
        pd.putLong("MimicryFaceEnd", thief.level().getGameTime() + duration);
        pd.putBoolean("MimicryAmbushPrimed", true);
        thief.sendSystemMessage(Component.literal("§5You peel away their face and wear it: §f"
                + target.getGameProfile().getName()));
        if (thief.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SQUID_INK,
                    thief.getX(), thief.getY() + 1, thief.getZ(), 25, 0.4, 0.6, 0.4, 0.02);
        }
        MimicryNet.broadcastState(thief);
    }

    public static void dropFace(Player player, boolean announce) {
        CompoundTag pd = player.getPersistentData();
        // No-op without a face, so repeated calls neither clear nor broadcast again.
        if (pd.getString("MimicryFaceUUID").isEmpty()) return;
        pd.putString("MimicryFaceUUID", "");
        pd.putString("MimicryFaceName", "");
        pd.putLong("MimicryFaceEnd", 0);
        if (announce) {
            player.displayClientMessage(Component.literal("§7The stolen face slips off."), true);
        }
        MimicryNet.broadcastState(player);
    }

    /** Ending object form also drops any stolen face and ends invisibility. */
    private static void reveal(Player player) {
        CompoundTag pd = player.getPersistentData();
        // Clears both flags before dropFace, whose own broadcast therefore already carries the
        // exited object form.
        pd.putBoolean("MimicryAmbushPrimed", false);
        pd.putBoolean("MimicryObjectForm", false);
        dropFace(player, false);
        player.removeEffect(MobEffects.INVISIBILITY);
        MimicryNet.broadcastState(player);
    }

    // ── Helpers ───────────────────────────────────────────────────────────────────

    /** Attacker is positioned roughly behind the victim. */
    private static boolean isBehind(Player attacker, LivingEntity victim) {
        // Compares the victim's look direction with the direction to the attacker. Directly behind
        // gives a dot of -1 (true) and beside gives 0 (false). Identical positions normalize to
        // zero, giving 0 (false).
        Vec3 victimFacing = victim.getViewVector(1.0F).normalize();
        Vec3 toAttacker = attacker.position().subtract(victim.position()).normalize();
        // dot < -0.4 means the attacker is on the back-ish arc (cos(~114deg) boundary).
        return victimFacing.dot(toAttacker) < -0.4;
    }

    private static float ambushMultiplier(Player player) {
        // No race, or a race that is not a FacelessRace, falls back to 2.0.
        ManasRaceInstance race = RaceAPI.getRaceFrom(player).getRace().orElse(null);
        if (race != null && race.getRace() instanceof FacelessRaces.FacelessRace fr) {
            return fr.ambushMultiplier();
        }
        return 2.0F;
    }

    private static int faceDuration(Player player) {
        ManasRaceInstance race = RaceAPI.getRaceFrom(player).getRace().orElse(null);
        if (race != null && race.getRace() instanceof FacelessRaces.FacelessRace fr) {
            return fr.faceDurationTicks();
        }
        // Fallback face duration of 600 ticks.
        return 600;
    }

    private static boolean isFaceless(LivingEntity entity) {
        // Any exception during the race lookup is treated as not faceless.
        try {
            return RaceAPI.getRaceFrom(entity).getRace()
                    .map(inst -> FACELESS_RACES.contains(inst.getRace().getRegistryName()))
                    .orElse(false);
        } catch (Exception e) {
            return false;
        }
    }
}
