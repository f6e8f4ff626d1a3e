/*
 * Runs a two-mode skill that, on the server and for players only, writes flags into the player's
 * persistent data, where CursedRaceEvents reads them each tick and on damage. Mode 0 flips a halo
 * flag. Mode 1 records a fixed center and an end tick, then sets the domain flag and starts
 * cooldown slot 1. The tick handler clears these keys once game time passes the end tick.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.cursed;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Blessed One choice skill with two modes:
 *
 * <ul>
 *   <li><b>Mode 0 – Blessed Halo:</b> Toggles a halo floating above the player's head.</li>
 *   <li><b>Mode 1 – Blessed Domain:</b> Establishes a 15-block holy domain at the player's
 *       position for 600 ticks.</li>
 * </ul>
 */
public class BlessedOneSkill extends Skill {

    /**
     * Keys shared with CursedRaceEvents, which reads the halo flag, the domain flag and the end
     * tick by these exact names.
     */
    public static final String PD_HALO         = "BlessedHaloActive";
    public static final String PD_DOMAIN       = "BlessedDomainActive";
    public static final String PD_DOMAIN_END   = "BlessedDomainEnd";

    /**
     * Center coordinates from which the event handler measures its 15-block domain distance.
     */
    public static final String PD_DOMAIN_X = "BlessedDomainX";
    public static final String PD_DOMAIN_Y = "BlessedDomainY";
    public static final String PD_DOMAIN_Z = "BlessedDomainZ";

    public BlessedOneSkill() {
        super(SkillType.UNIQUE);
    }

    // ── Modes ────────────────────────────────────────────────────────────────

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 2;
    }

    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // Every mode other than 0 goes to 0, so reverse has no effect and the two modes alternate.
        return mode == 0 ? 1 : 0;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // Any mode other than 0 maps to the domain id, matching the branch in onPressed.
        return mode == 0 ? "blessed_one.halo" : "blessed_one.domain";
    }

    // ── Activation ───────────────────────────────────────────────────────────

    /** Cooldown for the Blessed Domain, in seconds. */
    private static final int DOMAIN_COOLDOWN_SECONDS = 600;

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Client-side presses and non-player entities return before any data or mastery changes.
        if (entity.level().isClientSide()) return;
        if (!(entity instanceof Player player)) return;

        CompoundTag pd = player.getPersistentData();

        if (mode == 0) {
            // ── Mode 0: Toggle Blessed Halo ──────────────────────────────────
            boolean nowActive = !pd.getBoolean(PD_HALO);
            // A missing key reads as false, so the first press turns the halo on.
            pd.putBoolean(PD_HALO, nowActive);

            if (nowActive) {
                player.sendSystemMessage(
                        Component.literal("§f✦ §6Blessed Halo §fhas manifested around you."));
                player.sendSystemMessage(
                        Component.literal("§7\"Let holy light rain upon those who stand against you.\""));
            } else {
                player.sendSystemMessage(
                        Component.literal("§7The Blessed Halo dissipates."));
            }

        } else {
            // ── Mode 1: Blessed Domain (600 ticks duration, with cooldown) ───
            if (pd.getBoolean(PD_DOMAIN)) {
                // The tick handler clears this flag at the end tick, so only one domain per player
                // exists at a time.
                player.sendSystemMessage(
                        Component.literal("§cThe Blessed Domain is already active."));
                return;
            }

            // This returns before any key is written, so a press during cooldown starts nothing
            // and earns no mastery.
            if (instance.onCoolDown(1)) {
                int secsLeft = instance.getCoolDown(1);
                player.displayClientMessage(
                        Component.literal("§cThe Blessed Domain is recovering its power. §7("
                                + secsLeft + "s)"),
                        true);
                return;
            }

            // The center is fixed here, so the domain stays put when the player moves.
            pd.putDouble(PD_DOMAIN_X, player.getX());
            pd.putDouble(PD_DOMAIN_Y, player.getY());
            pd.putDouble(PD_DOMAIN_Z, player.getZ());
            // If game time is 1000, the domain ends at tick 1600, which is 30 seconds at 20 ticks
            // per second.
            pd.putLong(PD_DOMAIN_END, player.level().getGameTime() + 600L);
            pd.putBoolean(PD_DOMAIN, true);

            // The constant counts seconds, so this cooldown is far longer than the 600-tick
            // domain.
            instance.setCoolDown(DOMAIN_COOLDOWN_SECONDS, 1);

            player.sendSystemMessage(
                    Component.literal("§6✦ Blessed Domain §fhas been established!"));
            player.sendSystemMessage(
                    Component.literal("§7\"Within this sanctuary, the light of the blessed reigns supreme.\""));
        }

        // Reached by every halo toggle and every domain that starts. Rejected domain presses
        // return before this line.
        instance.addMasteryPoint(entity);
    }
}
