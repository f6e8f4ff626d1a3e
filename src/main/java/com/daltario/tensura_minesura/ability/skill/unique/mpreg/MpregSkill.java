/*
 * A held unique skill that, on the server, counts how many ticks the caster keeps aiming at one
 * other player and, on the 60th, either sends that player a clickable consent request or makes
 * them pregnant at once. Channel progress and the aimed player's UUID live in the caster's
 * persistent data, so they carry across onHeld calls. aimTarget picks the target by ray-box test,
 * MpregState stores the pregnancy level and father, and MpregConsent holds pending requests with
 * an expiry tick. Every completed channel clears progress and starts a cooldown.
 */
package com.daltario.tensura_minesura.ability.skill.unique.mpreg;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Held — channel to impregnate the player you're looking at (within {@link #RANGE} blocks).
 * A pregnant player can't be a target.
 */
public class MpregSkill extends Skill {
    /**
     * The length of the aim ray. aimTarget's search starts above it at RANGE + 1, so any hit along
     * the ray counts.
     */
    private static final double RANGE = 4.0;
    /**
     * Counted in onHeld calls, one per held tick. For example, channel 30 of 60 shows as 50%.
     */
    private static final int IMPREGNATE_TICKS = 60; // 3s channel
    /**
     * Set on mode 0 when a channel completes. The heldTicks == 0 check in onHeld refuses to start
     * a new hold while it runs.
     */
    private static final int COOLDOWN = 200;
    /**
     * Caster-side keys for the tick count so far and the target's UUID string. An empty target
     * string matches no player.
     */
    private static final String PD_CHANNEL = "MpregChannel";
    private static final String PD_TARGET = "MpregChannelTarget";

    public MpregSkill() { super(SkillType.UNIQUE); }

    @Override public int getModes(ManasSkillInstance instance) { return 1; }
    @Override public String getModeId(ManasSkillInstance instance, int mode) { return "mpreg.impregnate"; }

    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // Client calls and non-player holders return true and change nothing, so all state lives
        // on the server.
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer caster)) return true;
        CompoundTag pd = caster.getPersistentData();

        // The cooldown is checked only on the first held tick. Returning false ends the hold.
        if (heldTicks == 0 && instance.onCoolDown(0)) {
            caster.displayClientMessage(Component.literal("§d[Mpreg] §7Still recovering..."), true);
            return false;
        }

        ServerPlayer target = aimTarget(caster);
        if (target == null) {
            // Looking away zeroes progress but keeps the hold alive, so the count restarts from
            // zero on the next aimed player.
            pd.putInt(PD_CHANNEL, 0);
            caster.displayClientMessage(Component.literal("§d[Mpreg] §7Aim at a player to impregnate them."), true);
            return true;
        }
        // Reset the channel if the target changed.
        if (!target.getStringUUID().equals(pd.getString(PD_TARGET))) {
            // Aiming at a different player restarts the count, so progress never carries over
            // between targets.
            pd.putString(PD_TARGET, target.getStringUUID());
            pd.putInt(PD_CHANNEL, 0);
        }
        // A pregnant target keeps the hold going without advancing the channel.
        if (MpregState.getLevel(target) > 0) {
            caster.displayClientMessage(Component.literal("§d[Mpreg] §7" + target.getGameProfile().getName() + " is already pregnant."), true);
            return true;
        }

        int channel = pd.getInt(PD_CHANNEL) + 1;
        pd.putInt(PD_CHANNEL, channel);
        // Clamped to 1 for the bar and percentage.
        float ratio = Math.min(1f, channel / (float) IMPREGNATE_TICKS);

        // Sends an action-bar update every 4th tick. For example, channel 40 gives a ratio of
        // 0.667, which shows as 66% with 8 filled segments.
        if (channel % 4 == 0) {
            caster.displayClientMessage(Component.literal("§d🫃 Impregnating §f"
                    + target.getGameProfile().getName() + " §7[" + bar(ratio) + "§7] §f" + (int) (ratio * 100) + "%"), true);
        }

        if (channel >= IMPREGNATE_TICKS) {
            // When the consent gamerule is on, the request is sent and the barrier check is not
            // reached on this path.
            if (caster.server.getGameRules().getBoolean(MpregGameRules.REQUIRE_CONSENT)) {
                requestConsent(caster, target);
            } else if (hasBarrier(target)) {
                caster.displayClientMessage(Component.literal("§7" + target.getGameProfile().getName()
                        + " is shielded by Multilayer Barrier — you can't impregnate them."), true);
            } else {
                impregnate(caster, target);
            }
            // Runs after every outcome, including a barrier refusal or a sent request. Returning
            // false stops the hold.
            pd.putInt(PD_CHANNEL, 0);
            pd.putString(PD_TARGET, "");
            instance.setCoolDown(COOLDOWN, 0);
            return false;
        }
        return true;
    }

    private static final ResourceLocation MULTILAYER_BARRIER_ID = ResourceLocation.fromNamespaceAndPath("tensura", "multilayer_barrier");

    /** True if the player has a Multilayer Barrier modifier or a positive barrier value. */
    private static boolean hasBarrier(ServerPlayer p) {
        AttributeInstance inst = p.getAttribute(TensuraAttributes.MULTILAYER_BARRIER);
        // A player without the attribute counts as unshielded.
        if (inst == null) return false;
        return inst.getModifier(MULTILAYER_BARRIER_ID) != null || inst.getValue() > 0;
    }

    /** Sends a consent request (as clickable chat) to the target instead of impregnating directly. */
    private static void requestConsent(ServerPlayer father, ServerPlayer mother) {
        // Game time is in ticks, so 600 ticks is 30 seconds at 20 ticks per second.
        long expiry = mother.level().getGameTime() + 600L; // 30s
        // Keyed by the target's UUID and stores the caster's UUID, name and expiry tick.
        MpregConsent.put(mother.getUUID(), new MpregConsent.Pending(father.getUUID(), father.getGameProfile().getName(), expiry));
        father.displayClientMessage(Component.literal("§d[Mpregg] §7Request sent to "
                + mother.getGameProfile().getName() + " — awaiting their consent."), true);

        // RUN_COMMAND runs the command as the player who clicks it.
        MutableComponent accept = Component.literal(" §a[Accept]").withStyle(Style.EMPTY
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/mpregg accept")));
        MutableComponent decline = Component.literal(" §c[Decline]").withStyle(Style.EMPTY
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/mpregg decline")));
        // Sent to chat (overlay false) rather than the action bar, so the buttons can be clicked.
        mother.displayClientMessage(Component.literal("§d[Mpregg] §f" + father.getGameProfile().getName()
                + " §dwants to impregnate you.").append(accept).append(decline), false);
    }

    /** Applies the pregnancy: records the father + level and syncs it to clients. */
    static void impregnate(ServerPlayer father, ServerPlayer mother) {
        // The level is set before broadcast, so the packet carries level 1. Package-private so
        // other classes in this package can call it.
        MpregState.setFather(mother, father.getUUID(), father.getGameProfile().getName());
        MpregState.setLevel(mother, 1);
        MpregState.broadcast(mother);
        // A null player sends the sound to everyone nearby, the mother included.
        mother.level().playSound(null, mother.blockPosition(), SoundEvents.GENERIC_DRINK, SoundSource.PLAYERS, 1f, 0.7f);
        father.displayClientMessage(Component.literal("§d[Mpreg] §fYou impregnated §d"
                + mother.getGameProfile().getName() + "§f!"), false);
        mother.displayClientMessage(Component.literal("§d[Mpreg] §fYou've been impregnated by §d"
                + father.getGameProfile().getName() + "§f..."), false);
    }

    /** Nearest player directly in the caster's line of sight within RANGE. */
    private static ServerPlayer aimTarget(ServerPlayer caster) {
        Vec3 eye = caster.getEyePosition();
        Vec3 look = caster.getLookAngle();
        Vec3 end = eye.add(look.scale(RANGE));
        ServerPlayer best = null;
        double bestT = RANGE + 1;
        // Checks every player in the caster's level, skipping the caster and any player that is
        // not a ServerPlayer.
        for (Player p : caster.level().players()) {
            if (!(p instanceof ServerPlayer sp) || sp == caster) continue;
            // Each box is widened by 0.3 blocks per side to make aiming easier. clip gives the
            // ray's entry point, or empty on a miss.
            Optional<Vec3> hit = sp.getBoundingBox().inflate(0.3).clip(eye, end);
            if (hit.isPresent()) {
                double t = eye.distanceTo(hit.get());
                // The nearest entry point wins, so the closest player along the ray is chosen.
                // Returns null if nothing is hit.
                if (t < bestT) { bestT = t; best = sp; }
            }
        }
        return best;
    }

    /**
     * Segments before index filled are pink and the rest grey. Ratio 0.5 gives 6 of each, and at
     * ratio 1 the grey code is never added.
     */
    private static String bar(float ratio) {
        int filled = (int) (ratio * 12);
        StringBuilder sb = new StringBuilder("§d");
        for (int i = 0; i < 12; i++) { if (i == filled) sb.append("§8"); sb.append("|"); }
        return sb.toString();
    }
}
