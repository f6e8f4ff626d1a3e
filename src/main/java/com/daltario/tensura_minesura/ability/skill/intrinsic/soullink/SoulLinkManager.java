/*
 * Keeps all Soul Link state as keys in each player's persistent NBT. The linking player (the soul)
 * holds the partner UUID and spirit-walk flag, and the target holds one pending offer with an
 * expiry game time. offerLink writes that offer and sends clickable buttons for /soullink accept
 * or decline. accept checks the offer, writes PD_PARTNER on the soul only and makes the target the
 * soul's temporary owner in Tensura's existence storage. toggleSpiritWalk flips the flag, and
 * breakLink clears both and can cost SHP. The host is resolved by UUID among online players, so
 * host lookups fail while the host is offline.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.soullink;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.level.ServerPlayer;

/**
 * All Soul Link state lives in player persistent data.
 */
public final class SoulLinkManager {

    /**
     * This key is stored on the soul only. It holds the host's UUID, and its presence is what
     * makes a player count as linked.
     */
    static final String PD_PARTNER = "SoulLinkPartner";
    static final String PD_SPIRIT_WALK = "SoulLinkSpiritWalk";
    /**
     * These two keys live on the offer's target, so a new offer replaces any earlier pending one.
     */
    static final String PD_PENDING_FROM = "SoulLinkPendingFrom";
    static final String PD_PENDING_EXPIRY = "SoulLinkPendingExpiry";

    static final double LEASH_RADIUS = 60d;
    /**
     * SoulLinkEvents compares squared distances against this value (3600).
     */
    static final double LEASH_RADIUS_SQ = LEASH_RADIUS * LEASH_RADIUS;
    /**
     * The expiry is compared against the target level's game time, both when the offer is written
     * and when it is accepted.
     */
    static final long OFFER_EXPIRY_TICKS = 1200L; // 60s
    /**
     * For example, SHP 90 becomes 90 × 0.67 = 60.3.
     */
    static final double BREAK_SHP_COST = 0.33d;   // fraction of SHP lost when the link is broken on purpose

    private SoulLinkManager() {
    }

    static UUID getPartner(ServerPlayer soul) {
        CompoundTag pd = soul.getPersistentData();
        // Returns null for players with no link, hosts included, since they never carry this key.
        return pd.hasUUID(PD_PARTNER) ? pd.getUUID(PD_PARTNER) : null;
    }

    static boolean isSpiritWalking(ServerPlayer soul) {
        // getBoolean yields false for a missing key, so an unlinked player never counts as spirit
        // walking.
        return soul.getPersistentData().getBoolean(PD_SPIRIT_WALK);
    }

    static ServerPlayer getHost(ServerPlayer soul) {
        UUID partner = getPartner(soul);
        // Returns null when there is no partner, no server, or the partner is not online.
        if (partner == null || soul.getServer() == null) return null;
        return soul.getServer().getPlayerList().getPlayer(partner);
    }

    // ---- offer flow ----

    public static boolean offerLink(ServerPlayer soul, ServerPlayer target) {
        // Only the offering player's own link is checked; the target's state is not looked at.
        if (getPartner(soul) != null) {
            soul.displayClientMessage(Component.translatable(
                    "tensura_minesura.message.soul_link.already_linked").withStyle(ChatFormatting.RED), false);
            return false;
        }

        CompoundTag tpd = target.getPersistentData();
        tpd.putUUID(PD_PENDING_FROM, soul.getUUID());
        // The expiry is OFFER_EXPIRY_TICKS after the target level's current game time.
        tpd.putLong(PD_PENDING_EXPIRY, target.serverLevel().getGameTime() + OFFER_EXPIRY_TICKS);

        // The click events run the /soullink subcommands that SoulLinkEvents registers.
        Component accept = Component.literal("[ACCEPT]").withStyle(style -> style
                .withColor(ChatFormatting.GREEN)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/soullink accept"))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        Component.translatable("tensura_minesura.message.soul_link.accept_hover"))));
        Component decline = Component.literal("[DECLINE]").withStyle(style -> style
                .withColor(ChatFormatting.RED)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/soullink decline"))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        Component.translatable("tensura_minesura.message.soul_link.decline_hover"))));

        target.displayClientMessage(Component.translatable(
                        "tensura_minesura.message.soul_link.request", soul.getDisplayName())
                .withStyle(ChatFormatting.AQUA)
                .append(" ").append(accept).append(" ").append(decline), false);
        soul.displayClientMessage(Component.translatable(
                        "tensura_minesura.message.soul_link.request_sent", target.getDisplayName())
                .withStyle(ChatFormatting.GREEN), false);
        // Returning true lets the skill grant mastery and start the cooldown.
        return true;
    }

    public static void accept(ServerPlayer target) {
        CompoundTag tpd = target.getPersistentData();
        if (!tpd.hasUUID(PD_PENDING_FROM)) {
            target.displayClientMessage(Component.translatable(
                    "tensura_minesura.message.soul_link.no_pending").withStyle(ChatFormatting.RED), false);
            return;
        }
        UUID soulId = tpd.getUUID(PD_PENDING_FROM);
        long expiry = tpd.getLong(PD_PENDING_EXPIRY);
        // The offer is removed before the checks below, so an expired or failed acceptance still
        // uses it up and a new offer is needed.
        tpd.remove(PD_PENDING_FROM);
        tpd.remove(PD_PENDING_EXPIRY);

        // The test is strictly greater, so accepting on the exact expiry tick still works.
        if (target.serverLevel().getGameTime() > expiry) {
            target.displayClientMessage(Component.translatable(
                    "tensura_minesura.message.soul_link.expired").withStyle(ChatFormatting.RED), false);
            return;
        }

        ServerPlayer soul = target.getServer() == null ? null
                : target.getServer().getPlayerList().getPlayer(soulId);
        if (soul == null) {
            target.displayClientMessage(Component.translatable(
                    "tensura_minesura.message.soul_link.linker_offline").withStyle(ChatFormatting.RED), false);
            return;
        }
        // The offering player may have linked with someone else since sending this offer.
        if (getPartner(soul) != null) {
            target.displayClientMessage(Component.translatable(
                    "tensura_minesura.message.soul_link.linker_taken").withStyle(ChatFormatting.RED), false);
            return;
        }

        // Only the soul records the link, which is why host-side lookups scan every online player.
        soul.getPersistentData().putUUID(PD_PARTNER, target.getUUID());
        try {
            // If the existence storage throws, the link stays in place without a temporary owner.
            IExistence existence = TensuraStorages.getExistenceFrom(soul);
            existence.setTemporaryOwner(target.getUUID());
            existence.markDirty();
        } catch (Exception ignored) {
        }

        soul.displayClientMessage(Component.translatable(
                        "tensura_minesura.message.soul_link.linked_soul", target.getDisplayName())
                .withStyle(ChatFormatting.LIGHT_PURPLE), false);
        target.displayClientMessage(Component.translatable(
                        "tensura_minesura.message.soul_link.linked_host", soul.getDisplayName())
                .withStyle(ChatFormatting.LIGHT_PURPLE), false);
    }

    /**
     * Declining removes the offer without checking its expiry.
     */
    public static void decline(ServerPlayer target) {
        CompoundTag tpd = target.getPersistentData();
        if (!tpd.hasUUID(PD_PENDING_FROM)) {
            target.displayClientMessage(Component.translatable(
                    "tensura_minesura.message.soul_link.no_pending").withStyle(ChatFormatting.RED), false);
            return;
        }
        UUID soulId = tpd.getUUID(PD_PENDING_FROM);
        tpd.remove(PD_PENDING_FROM);
        tpd.remove(PD_PENDING_EXPIRY);
        target.displayClientMessage(Component.translatable(
                "tensura_minesura.message.soul_link.declined_self").withStyle(ChatFormatting.RED), false);
        ServerPlayer soul = target.getServer() == null ? null
                : target.getServer().getPlayerList().getPlayer(soulId);
        // The offering player is told only if they are online.
        if (soul != null) {
            soul.displayClientMessage(Component.translatable(
                            "tensura_minesura.message.soul_link.declined_linker", target.getDisplayName())
                    .withStyle(ChatFormatting.RED), false);
        }
    }

    // ---- spirit walk ----

    public static boolean toggleSpiritWalk(ServerPlayer soul) {
        // Only the soul side can toggle. The flag flips even while the host is offline, and the
        // host is told only when online.
        UUID partner = getPartner(soul);
        if (partner == null) {
            soul.displayClientMessage(Component.translatable(
                    "tensura_minesura.message.soul_link.not_linked").withStyle(ChatFormatting.RED), false);
            return false;
        }
        boolean walking = !isSpiritWalking(soul);
        soul.getPersistentData().putBoolean(PD_SPIRIT_WALK, walking);
        soul.displayClientMessage(Component.translatable(walking
                        ? "tensura_minesura.message.soul_link.spirit_walk_on_soul"
                        : "tensura_minesura.message.soul_link.spirit_walk_off_soul")
                .withStyle(ChatFormatting.LIGHT_PURPLE), false);
        ServerPlayer host = getHost(soul);
        if (host != null) {
            host.displayClientMessage(Component.translatable(walking
                            ? "tensura_minesura.message.soul_link.spirit_walk_on_host"
                            : "tensura_minesura.message.soul_link.spirit_walk_off_host",
                            soul.getDisplayName())
                    .withStyle(ChatFormatting.LIGHT_PURPLE), false);
        }
        return true;
    }

    // ---- break ----

    public static boolean breakLink(ServerPlayer soul, boolean withCost) {
        // With withCost false this stays silent when there is no link, which is how SoulLinkEvents
        // calls it.
        UUID partner = getPartner(soul);
        if (partner == null) {
            if (withCost) {
                soul.displayClientMessage(Component.translatable(
                        "tensura_minesura.message.soul_link.not_linked").withStyle(ChatFormatting.RED), false);
            }
            return false;
        }
        // The host must be resolved before PD_PARTNER is removed, because getHost reads that key.
        ServerPlayer host = getHost(soul);

        CompoundTag pd = soul.getPersistentData();
        pd.remove(PD_PARTNER);
        pd.remove(PD_SPIRIT_WALK);

        try {
            IExistence existence = TensuraStorages.getExistenceFrom(soul);
            // This clears the temporary owner that accept set.
            existence.setTemporaryOwner(null);
            if (withCost) {
                double shp = existence.getSpiritualHealth();
                // Math.max keeps the new SHP from going below zero.
                existence.setSpiritualHealth(Math.max(0d, shp * (1d - BREAK_SHP_COST)));
            }
            existence.markDirty();
        } catch (Exception ignored) {
        }

        soul.displayClientMessage(Component.translatable(withCost
                        ? "tensura_minesura.message.soul_link.broken_soul_cost"
                        : "tensura_minesura.message.soul_link.broken_soul")
                .withStyle(ChatFormatting.RED), false);
        if (host != null) {
            host.displayClientMessage(Component.translatable(
                            "tensura_minesura.message.soul_link.broken_host", soul.getDisplayName())
                    .withStyle(ChatFormatting.RED), false);
        }
        return true;
    }
}
