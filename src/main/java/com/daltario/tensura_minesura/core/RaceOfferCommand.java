/*
 * Handles a player's answer to a pending race offer through /raceoffer accept and /raceoffer
 * reject. Both handlers read the pending id from RaceOffer and clear it before doing anything
 * else, so each offer can be answered only once. Accepting resolves the id to a race, calls
 * RaceOffer.stripNonUniqueSkills and sets the race. It then queues a server task that sets the
 * race's starting aura and magicule, while the chat, sound and particle flavour is sent at once.
 * Rejecting only clears the offer and sends flavour text and a sound.
 */
package com.daltario.tensura_minesura.core;

import com.daltario.tensura_minesura.ability.skill.intrinsic.cursed.CursedRaceEvents;
import com.mojang.brigadier.context.CommandContext;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * /raceoffer accept | reject — the player's answer to an {@link RaceOffer}.
 */
public class RaceOfferCommand {

    /**
     * No permission check is attached, so any command source reaches both handlers; sources that
     * are not players are turned away inside each handler.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("raceoffer")
                        .then(Commands.literal("accept").executes(this::accept))
                        .then(Commands.literal("reject").executes(this::reject))
        );
    }

    // ─── Accept ──────────────────────────────────────────────────────────────

    private int accept(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer sp = ctx.getSource().getPlayer();
        // getPlayer returns null when the source is not a player, such as the console; returning 0
        // reports the command as failed without touching any offer.
        if (sp == null) return 0;

        if (!RaceOffer.hasPending(sp)) {
            sp.sendSystemMessage(Component.literal("§7There is no offer awaiting your answer."));
            return 0;
        }

        // The id is read before clear is called, and it is kept for the deferred energy setup and
        // the flavour switch that run after the offer is gone.
        String id = RaceOffer.getPending(sp);
        ManasRace race = RaceOffer.raceFor(id);
        RaceOffer.clear(sp);
        // The offer is already cleared at this point, so an id that maps to no race is dropped for
        // good and the player's race is left unchanged.
        if (race == null) { sp.sendSystemMessage(Component.literal("§cThe offer faded before you could take it.")); return 0; }

        // This runs before setRace, so anything it removes is gone before the new race is applied.
        RaceOffer.stripNonUniqueSkills(sp);
        RaceAPI.getRaceFrom(sp).setRace(race, true);

        // Deferred to the next server task so it runs after the race change has been applied.
        sp.getServer().execute(() -> {
            // The cursed race gets its own handler; every other id goes through the floor table,
            // where ids not listed there change nothing.
            if (id.equals("tensura_minesura:cursed_race")) CursedRaceEvents.shackleTo666(sp);
            else shackleToLogicalFloor(sp, id);
        });

        // The flavour is sent right away, so it reaches the player before the queued energy task
        // has run.
        sendAcceptFlavor(sp, id);
        return 1;
    }

    // ─── Reject ──────────────────────────────────────────────────────────────

    private int reject(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer sp = ctx.getSource().getPlayer();
        if (sp == null) return 0;

        if (!RaceOffer.hasPending(sp)) {
            sp.sendSystemMessage(Component.literal("§7There is no offer awaiting your answer."));
            return 0;
        }

        String id = RaceOffer.getPending(sp);
        RaceOffer.clear(sp);
        sendRejectFlavor(sp, id);
        return 1;
    }

    // ─── Helpers ─────────────────────────────────────────────────────────────

    /**
     * Sets the race's starting max aura and magicule and fills the current pools to match.
     * Races without a floor here are left untouched; the cursed race is handled by
     * {@code CursedRaceEvents.shackleTo666} instead.
     */
    private static void shackleToLogicalFloor(ServerPlayer sp, String id) {
        // Maps a race id to its max aura; -1 marks a race with no floor. For example, lesser_soul
        // gives aura 500.
        double floor = switch (id) {
            case "tensura_minesura:lesser_soul"       -> 500.0;
            case "tensura_minesura:chimera_larva"     -> 1000.0;
            case "tensura_minesura:hollow_mimic"      -> 500.0;
            case "tensura_minesura:nightmare_sleeper" -> 1000.0;
            case "tensura_minesura:living_construct"  -> 2012.0;
            case "tensura_minesura:jiangshi"          -> 36000.0;
            default -> -1.0;
        };
        // Only three races set magicule apart from aura; the rest copy the floor. For example,
        // lesser_soul gets aura 500 and magicule 1500, chimera_larva gets 1000 for both, and
        // jiangshi gets 36000 for both. For an unlisted id, both values are -1.
        double magicule = switch (id) {
            case "tensura_minesura:lesser_soul"      -> 1500.0;
            case "tensura_minesura:hollow_mimic"     -> 2000.0;
            case "tensura_minesura:living_construct" -> 100.0;
            default -> floor;
        };
        // The guard comes after both switches but before any write, so an unlisted id changes
        // neither the max values nor the current pools.
        if (floor < 0) return;
        EnergyHelper.setMaxAura(sp, floor);
        EnergyHelper.setMaxMagicule(sp, magicule);
        var existence = TensuraStorages.getExistenceFrom(sp);
        // If there is no existence storage, the max values set above stay in place but the current
        // pools are not filled.
        if (existence == null) return;
        existence.setAura(floor);
        existence.setMagicule(magicule);
        // Flags the storage as changed after both current pools have been written.
        existence.markDirty();
    }

    /**
     * Picks the message, sound and particle effect by race id; an unlisted id only gets a generic
     * line. Passing null as the player to playSound makes the sound audible to all nearby players,
     * including the one accepting.
     */
    private void sendAcceptFlavor(ServerPlayer sp, String id) {
        ServerLevel sl = sp.serverLevel();
        switch (id) {
            case "tensura_minesura:cursed_race" -> {
                sp.sendSystemMessage(Component.literal("§4§lYou should not have done that."));
                sp.sendSystemMessage(Component.literal("§4The curse has taken root in your soul. The chains are set."));
                sl.playSound(null, sp.blockPosition(), SoundEvents.WARDEN_AMBIENT, SoundSource.PLAYERS, 2f, 0.3f);
                sl.sendParticles(ParticleTypes.SCULK_SOUL,
                        sp.getX(), sp.getY() + 1, sp.getZ(), 25, 0.5, 0.6, 0.5, 0.05);
            }
            case "tensura_minesura:lesser_soul" -> {
                sp.sendSystemMessage(Component.literal("§b✦ The soul settles into your being. You are now a §3§lLesser Soul§b."));
                sp.sendSystemMessage(Component.literal("§7\"At last... I am whole again. We are whole again.\""));
                sl.playSound(null, sp.blockPosition(), SoundEvents.RESPAWN_ANCHOR_SET_SPAWN, SoundSource.PLAYERS, 1.2f, 1.2f);
                sl.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                        sp.getX(), sp.getY() + 1, sp.getZ(), 40, 0.5, 0.8, 0.5, 0.05);
            }
            case "tensura_minesura:living_construct" -> {
                sp.sendSystemMessage(Component.literal("§7Your flesh hardens into forged plating. You are a §8§lLiving Construct§7."));
                sp.sendSystemMessage(Component.literal("§8\"You are a machine now. Feed on ore. Endure.\""));
                sl.playSound(null, sp.blockPosition(), SoundEvents.IRON_GOLEM_REPAIR, SoundSource.PLAYERS, 1.5f, 0.6f);
                sl.sendParticles(ParticleTypes.CRIT,
                        sp.getX(), sp.getY() + 1, sp.getZ(), 30, 0.5, 0.6, 0.5, 0.1);
            }
            case "tensura_minesura:hollow_mimic" -> {
                sp.sendSystemMessage(Component.literal("§5Your own face fades. You are no one now — and anyone. A §5§lHollow Mimic§5."));
                sp.sendSystemMessage(Component.literal("§8\"Become the chest in the corner. Become the friend at their side.\""));
                sl.playSound(null, sp.blockPosition(), SoundEvents.ENDERMAN_AMBIENT, SoundSource.PLAYERS, 1.2f, 0.6f);
                sl.sendParticles(ParticleTypes.SQUID_INK,
                        sp.getX(), sp.getY() + 1, sp.getZ(), 30, 0.5, 0.6, 0.5, 0.03);
            }
            case "tensura_minesura:chimera_larva" -> {
                sp.sendSystemMessage(Component.literal("§2Your flesh comes alive and obeys. You are now a §2§lLarval Chimera§2."));
                sp.sendSystemMessage(Component.literal("§7\"Open the §aBody§7 menu with your intrinsic to reshape yourself.\""));
                sl.playSound(null, sp.blockPosition(), SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 1.2f, 0.8f);
                sl.sendParticles(ParticleTypes.ITEM_SLIME,
                        sp.getX(), sp.getY() + 1, sp.getZ(), 40, 0.5, 0.8, 0.5, 0.03);
            }
            // This race gets a sound and particles but no chat message.
            case "tensura_minesura:nightmare_sleeper" -> {
                sl.playSound(null, sp.blockPosition(), SoundEvents.WARDEN_HEARTBEAT, SoundSource.PLAYERS, 1.2f, 0.7f);
                sl.sendParticles(ParticleTypes.PORTAL,
                        sp.getX(), sp.getY() + 1, sp.getZ(), 40, 0.5, 0.8, 0.5, 0.05);
            }
            case "tensura_minesura:jiangshi" -> {
                sp.sendSystemMessage(Component.literal("§4§lYour humanity rots away."));
                sp.sendSystemMessage(Component.literal("§cYou rise again as a §4§lJiangshi§r§c — a hungering corpse. "
                        + "§7Feast to grow strong."));
                sl.playSound(null, sp.blockPosition(), SoundEvents.ZOMBIE_VILLAGER_CONVERTED, SoundSource.PLAYERS, 1.2f, 0.5f);
                sl.sendParticles(ParticleTypes.SCULK_SOUL,
                        sp.getX(), sp.getY() + 1, sp.getZ(), 35, 0.5, 0.7, 0.5, 0.04);
            }
            default -> sp.sendSystemMessage(Component.literal("§7Your existence shifts..."));
        }
    }

    /**
     * Chooses the message text by id, then plays one shared sound for every id. Ids without a
     * case, such as jiangshi, get the plain decline line.
     */
    private void sendRejectFlavor(ServerPlayer sp, String id) {
        switch (id) {
            case "tensura_minesura:cursed_race" -> {
                sp.sendSystemMessage(Component.literal("§a§lWise. You cast the curse away before it could bind you."));
                sp.sendSystemMessage(Component.literal("§7The dark apple rots to nothing in your hand. You remain yourself."));
            }
            case "tensura_minesura:lesser_soul" -> {
                sp.sendSystemMessage(Component.literal("§7You refuse the spirit. It sighs, and fades into the wind..."));
                sp.sendSystemMessage(Component.literal("§8\"Then I shall wait... for another vessel.\""));
            }
            case "tensura_minesura:living_construct" -> sp.sendSystemMessage(Component.literal(
                    "§7You set the core down. Its faint hum goes quiet. You remain flesh and blood."));
            case "tensura_minesura:hollow_mimic" -> sp.sendSystemMessage(Component.literal(
                    "§7You lower the mask. Your own face is still your own — for now."));
            case "tensura_minesura:chimera_larva" -> sp.sendSystemMessage(Component.literal(
                    "§7The cell goes still and dissolves. Your body stays your own, unchanged."));
            case "tensura_minesura:nightmare_sleeper" -> sp.sendSystemMessage(Component.literal(
                    "§7You close your eyes to the black moon. The dream releases you... for now."));
            default -> sp.sendSystemMessage(Component.literal("§7You decline."));
        }
        // The level is pattern-checked before the sound is played, and the sound is skipped when
        // the level is not a ServerLevel.
        if (sp.level() instanceof ServerLevel sl) {
            sl.playSound(null, sp.blockPosition(), SoundEvents.ITEM_FRAME_REMOVE_ITEM, SoundSource.PLAYERS, 1f, 0.8f);
        }
    }
}
