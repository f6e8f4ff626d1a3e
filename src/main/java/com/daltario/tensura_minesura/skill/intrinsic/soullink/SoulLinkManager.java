/*
 * Holds every Soul Link state change and keeps it in each player's persistent NBT, so nothing
 * lives in fields between calls. offerLink writes a pending offer onto the target, and accept or
 * decline consumes it. A successful accept writes the partner UUID onto the soul. toggleSecure
 * then switches between enterBody and leaveBody. breakLink leaves the body before it clears the
 * keys. The host is looked up by UUID in the online player list on each call, so an offline host
 * comes back as null and every caller has to handle that.
 */
package com.daltario.tensura_minesura.skill.intrinsic.soullink;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * All Soul Link state and behaviour, kept in player persistent data. The soul stores its host in
 * {@code SoulLinkPartner} and whether it is inside the host's body in {@code SoulLinkSecured};
 * pending offers are stored on the offer's target.
 */
public final class SoulLinkManager {
    /**
     * Stored only on the soul; the host keeps no key that points back, so finding the souls of a
     * host means scanning players, as onDeath does.
     */
    static final String PD_PARTNER = "SoulLinkPartner";
    /**
     * getBoolean reads a missing key as false, so removing this key is the same as unsecuring.
     */
    static final String PD_SECURED = "SoulLinkSecured";
    /**
     * Set to the max-health bonus granted when the soul enters the body, and cleared on leave and
     * on break.
     */
    static final String PD_BONUS = "SoulLinkBonus";
    /**
     * Both pending keys sit on the offer's target, so a target holds at most one offer and a newer
     * offer overwrites an older one.
     */
    static final String PD_PENDING_FROM = "SoulLinkPendingFrom";
    static final String PD_PENDING_EXPIRY = "SoulLinkPendingExpiry";

    /** Free-flying leash: how far a non-secured soul may roam from its host before being pulled back (blocks). */
    static final double LEASH_RADIUS = 30.0;
    /**
     * Compared against distanceToSqr so the per-tick leash check needs no square root; 30 squared
     * gives 900.
     */
    static final double LEASH_RADIUS_SQ = LEASH_RADIUS * LEASH_RADIUS;

    /** A pending link offer expires after this many ticks (= 60 seconds at 20 TPS). */
    static final long OFFER_EXPIRY_TICKS = 1_200L;

    /**
     * Fraction of SHP lost on a costly break; for example 60 SHP becomes 60 × (1 − 0.33) = 40.2.
     */
    static final double BREAK_SHP_COST = 0.33;

    private SoulLinkManager() {
    }

    // ---------- queries ----------

    static UUID getPartner(ServerPlayer soul) {
        CompoundTag pd = soul.getPersistentData();
        // Returns null when the key is absent, which every caller treats as not linked.
        return pd.hasUUID(PD_PARTNER) ? pd.getUUID(PD_PARTNER) : null;
    }

    static boolean isSecured(ServerPlayer soul) {
        return soul.getPersistentData().getBoolean(PD_SECURED);
    }

    static ServerPlayer getHost(ServerPlayer soul) {
        UUID partner = getPartner(soul);
        // Also returns null while the partner is offline, even though the link is still stored.
        return (partner != null && soul.getServer() != null) ? soul.getServer().getPlayerList().getPlayer(partner) : null;
    }

    private static ResourceLocation bonusId(ServerPlayer soul) {
        // Gives each soul its own modifier id on the host's max health, so the getModifier check
        // in enterBody stops one soul's bonus from stacking.
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura",
                "soul_secure_" + soul.getUUID().toString().replace("-", ""));
    }

    // ---------- offer / accept / decline ----------

    /** Start a link offer: stores a pending request on {@code target} and pings both players in chat. */
    public static boolean offerLink(ServerPlayer soul, ServerPlayer target) {
        // Only the offering soul's link is checked; the target may already be a host or a soul.
        if (getPartner(soul) != null) {
            soul.displayClientMessage(Component.translatable("tensura_minesura.message.soul_link.already_linked")
                    .withStyle(ChatFormatting.RED), false);
            return false;
        }

        CompoundTag tpd = target.getPersistentData();
        tpd.putUUID(PD_PENDING_FROM, soul.getUUID());
        // Expiry is an absolute game time; an offer made at tick 5000 expires after tick 6200.
        tpd.putLong(PD_PENDING_EXPIRY, target.serverLevel().getGameTime() + OFFER_EXPIRY_TICKS);

        // The buttons run the /soullink subcommands that SoulLinkEvents registers.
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

        target.displayClientMessage(Component.translatable("tensura_minesura.message.soul_link.request", soul.getDisplayName())
                .withStyle(ChatFormatting.AQUA)
                .append(" ").append(accept).append(" ").append(decline), false);
        soul.displayClientMessage(Component.translatable("tensura_minesura.message.soul_link.request_sent", target.getDisplayName())
                .withStyle(ChatFormatting.GREEN), false);
        // A true result lets the skill grant mastery and start its cooldown.
        return true;
    }

    public static void accept(ServerPlayer target) {
        CompoundTag tpd = target.getPersistentData();
        if (!tpd.hasUUID(PD_PENDING_FROM)) {
            target.displayClientMessage(Component.translatable("tensura_minesura.message.soul_link.no_pending")
                    .withStyle(ChatFormatting.RED), false);
            return;
        }
        UUID soulId = tpd.getUUID(PD_PENDING_FROM);
        long expiry = tpd.getLong(PD_PENDING_EXPIRY);
        // The offer is removed before the checks below, so an expired, offline or taken offer is
        // still used up and can't be accepted again.
        tpd.remove(PD_PENDING_FROM);
        tpd.remove(PD_PENDING_EXPIRY);

        // The comparison is strict, so with expiry 6200 an accept at tick 6200 succeeds and one at
        // 6201 fails.
        if (target.serverLevel().getGameTime() > expiry) {
            target.displayClientMessage(Component.translatable("tensura_minesura.message.soul_link.expired")
                    .withStyle(ChatFormatting.RED), false);
            return;
        }

        ServerPlayer soul = target.getServer() == null ? null : target.getServer().getPlayerList().getPlayer(soulId);
        if (soul == null) {
            target.displayClientMessage(Component.translatable("tensura_minesura.message.soul_link.linker_offline")
                    .withStyle(ChatFormatting.RED), false);
            return;
        }
        // Checked again because the soul may have linked with someone else while this offer
        // waited.
        if (getPartner(soul) != null) {
            target.displayClientMessage(Component.translatable("tensura_minesura.message.soul_link.linker_taken")
                    .withStyle(ChatFormatting.RED), false);
            return;
        }

        soul.getPersistentData().putUUID(PD_PARTNER, target.getUUID());

        // Record the host as the soul's temporary owner in Tensura's existence data.
        try {
            IExistence existence = TensuraStorages.getExistenceFrom(soul);
            // A storage failure is swallowed, so the link stays in place without the owner record.
            existence.setTemporaryOwner(target.getUUID());
            existence.markDirty();
        } catch (Exception ignored) {
        }

        soul.displayClientMessage(Component.translatable("tensura_minesura.message.soul_link.linked_soul", target.getDisplayName())
                .withStyle(ChatFormatting.LIGHT_PURPLE), false);
        target.displayClientMessage(Component.translatable("tensura_minesura.message.soul_link.linked_host", soul.getDisplayName())
                .withStyle(ChatFormatting.LIGHT_PURPLE), false);
    }

    public static void decline(ServerPlayer target) {
        CompoundTag tpd = target.getPersistentData();
        if (!tpd.hasUUID(PD_PENDING_FROM)) {
            target.displayClientMessage(Component.translatable("tensura_minesura.message.soul_link.no_pending")
                    .withStyle(ChatFormatting.RED), false);
            return;
        }
        // Decline doesn't check expiry, so a stale offer is still cleared and the soul is told
        // about it.
        UUID soulId = tpd.getUUID(PD_PENDING_FROM);
        tpd.remove(PD_PENDING_FROM);
        tpd.remove(PD_PENDING_EXPIRY);

        target.displayClientMessage(Component.translatable("tensura_minesura.message.soul_link.declined_self")
                .withStyle(ChatFormatting.RED), false);
        if (target.getServer() != null) {
            ServerPlayer soul = target.getServer().getPlayerList().getPlayer(soulId);
            if (soul != null) {
                soul.displayClientMessage(Component.translatable("tensura_minesura.message.soul_link.declined_linker", target.getDisplayName())
                        .withStyle(ChatFormatting.RED), false);
            }
        }
    }

    // ---------- secure / unsecure ----------

    /** Toggle the linked soul between free-flying soul and the host's shared body. */
    public static boolean toggleSecure(ServerPlayer soul) {
        UUID partner = getPartner(soul);
        if (partner == null) {
            soul.displayClientMessage(Component.translatable("tensura_minesura.message.soul_link.not_linked")
                    .withStyle(ChatFormatting.RED), false);
            return false;
        }
        // An offline host blocks toggling in either direction, even though the link still exists.
        ServerPlayer host = getHost(soul);
        if (host == null) {
            soul.displayClientMessage(Component.translatable("tensura_minesura.message.soul_link.host_offline")
                    .withStyle(ChatFormatting.RED), false);
            return false;
        }

        // The stored flag alone decides the direction of the toggle.
        if (!isSecured(soul)) {
            enterBody(soul, host);
        } else {
            leaveBody(soul, host);
        }
        return true;
    }

    private static void enterBody(ServerPlayer soul, ServerPlayer host) {
        // Bonus = the soul's current health + SHP at the moment it enters the body (at least 1).
        double shp = 0;
        try {
            IExistence existence = TensuraStorages.getExistenceFrom(soul);
            shp = existence.getSpiritualHealth();
        } catch (Exception ignored) {
        }
        // Health is added before flooring: health 14.5 plus SHP 20 gives 34, while health 0.3 with
        // no SHP floors to 0 and is raised to 1.
        double bonus = Math.max(1.0, Math.floor(soul.getHealth() + shp));

        // Grow the host's max HP and heal them by the same amount.
        AttributeInstance maxHp = host.getAttribute(Attributes.MAX_HEALTH);
        if (maxHp != null) {
            ResourceLocation id = bonusId(soul);
            // If this soul's modifier is already there, neither the modifier nor the heal is
            // applied again, but the flag and the stored bonus below are still written.
            if (maxHp.getModifier(id) == null) {
                // A transient modifier isn't written to the host's saved attributes.
                maxHp.addTransientModifier(new AttributeModifier(id, bonus, AttributeModifier.Operation.ADD_VALUE));
                // Healing comes after the modifier so the raised maximum can hold the extra
                // health.
                host.heal((float) bonus);
            }
        }

        CompoundTag pd = soul.getPersistentData();
        pd.putBoolean(PD_SECURED, true);
        pd.putDouble(PD_BONUS, bonus);

        // Moves the soul across dimensions if needed; the tick handler in SoulLinkEvents keeps it
        // on the host after that.
        soul.teleportTo(host.serverLevel(), host.getX(), host.getY(), host.getZ(), soul.getYRot(), soul.getXRot());
        soul.noPhysics = true;
        soul.setCamera(host);

        soul.displayClientMessage(Component.translatable("tensura_minesura.message.soul_link.secured_soul", host.getDisplayName())
                .withStyle(ChatFormatting.LIGHT_PURPLE), false);
        // The bonus has already been floored, so the int cast loses nothing here.
        host.displayClientMessage(Component.translatable("tensura_minesura.message.soul_link.secured_host", soul.getDisplayName(), (int) bonus)
                .withStyle(ChatFormatting.LIGHT_PURPLE), false);
    }

    static void leaveBody(ServerPlayer soul, ServerPlayer host) {
        // Runs first while the host reference is known; when the host is null, removeBonus does
        // nothing and the bonus stays on the host.
        removeBonus(soul, host);

        CompoundTag pd = soul.getPersistentData();
        pd.putBoolean(PD_SECURED, false);
        pd.remove(PD_BONUS);

        // Camera and physics are restored even when the host is null, as on logout with the host
        // offline.
        soul.setCamera(soul);
        soul.noPhysics = false;
        if (host != null) soul.teleportTo(host.getX(), host.getY(), host.getZ()); // reappear at the host

        soul.displayClientMessage(Component.translatable("tensura_minesura.message.soul_link.unsecured_soul")
                .withStyle(ChatFormatting.LIGHT_PURPLE), false);
        if (host != null) {
            host.displayClientMessage(Component.translatable("tensura_minesura.message.soul_link.unsecured_host", soul.getDisplayName())
                    .withStyle(ChatFormatting.LIGHT_PURPLE), false);
        }
    }

    static void removeBonus(ServerPlayer soul, ServerPlayer host) {
        if (host == null) return;
        AttributeInstance maxHp = host.getAttribute(Attributes.MAX_HEALTH);
        if (maxHp == null) return;
        maxHp.removeModifier(bonusId(soul));
        // Clamps health to the lowered maximum: a max of 54 with health 50 drops to a max of 20,
        // and health is set to 20.
        if (host.getHealth() > host.getMaxHealth()) host.setHealth(host.getMaxHealth());
    }

    // ---------- break ----------

    /**
     * Sever the link. When {@code withCost} is true (the player's own Break), the soul loses
     * {@value #BREAK_SHP_COST} of its SHP; a break without cost (host offline or death) is free.
     */
    public static boolean breakLink(ServerPlayer soul, boolean withCost) {
        UUID partner = getPartner(soul);
        if (partner == null) {
            // Automatic breaks, on host logout or death, fail silently; only the player's own
            // Break reports the error.
            if (withCost) {
                soul.displayClientMessage(Component.translatable("tensura_minesura.message.soul_link.not_linked")
                        .withStyle(ChatFormatting.RED), false);
            }
            return false;
        }

        ServerPlayer host = getHost(soul);
        // Leaves the body before the keys are cleared, so the host bonus, camera and physics are
        // undone while the link data still exists.
        if (isSecured(soul)) leaveBody(soul, host);

        CompoundTag pd = soul.getPersistentData();
        pd.remove(PD_PARTNER);
        pd.remove(PD_SECURED);
        pd.remove(PD_BONUS);

        try {
            IExistence existence = TensuraStorages.getExistenceFrom(soul);
            // Clears the owner that accept recorded; the SHP cost is taken in the same guarded
            // block, so a storage failure skips both.
            existence.setTemporaryOwner(null);
            if (withCost) {
                double shp = existence.getSpiritualHealth();
                // The max with 0 keeps the result from going negative.
                existence.setSpiritualHealth(Math.max(0, shp * (1.0 - BREAK_SHP_COST)));
            }
            existence.markDirty();
        } catch (Exception ignored) {
        }

        soul.displayClientMessage(Component.translatable(withCost ? "tensura_minesura.message.soul_link.broken_soul_cost" : "tensura_minesura.message.soul_link.broken_soul")
                .withStyle(ChatFormatting.RED), false);
        // The host is told only when online; an offline host gets no message about the break.
        if (host != null) {
            host.displayClientMessage(Component.translatable("tensura_minesura.message.soul_link.broken_host", soul.getDisplayName())
                    .withStyle(ChatFormatting.RED), false);
        }
        return true;
    }
}
