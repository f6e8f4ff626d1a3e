/*
 * Server-side hooks for players holding the Ace in the Hole unique or the Ultimate Ace skill. The
 * respawn and kill hooks first check for either skill with hasAce. The air-jump counter is kept in
 * the player's persistent data under one key. aceJump raises that counter and onPlayerTick sets it
 * back to zero on landing, so jumps recharge only while both hooks are wired up. The tick hook has
 * no skill check at all: it sweeps tagged kunai and strips foreign-owned guns and daggers for
 * every server player.
 */
package com.daltario.tensura_minesura.event;

import com.daltario.tensura_minesura.item.unique.DeadMansHandItem;
import com.daltario.tensura_minesura.item.unique.WildCardItem;
import com.daltario.tensura_minesura.registry.ultimate.UltimateSkills;
import com.daltario.tensura_minesura.registry.unique.UniqueSkills;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.entity.projectile.KunaiProjectile;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Events for Ace holders: a ghost line on respawn, gun refills and aura on kills,
 * air jumps, cleanup of old Ace kunai and removal of weapons bound to other owners.
 */
public class GunslingerHandler {

    /**
     * onRespawn picks one entry at random with the player's own random source. The index is
     * bounded by the array length, so adding or removing lines needs no other change.
     */
    private static final String[] GHOST_LINES = new String[]{
            "Sundance: Up again. Try to stay that way this time.",
            "Sundance: Rematerialized. Your record is getting embarrassing.",
            "Sundance: I brought you back. Don't make a habit of it.",
            "Sundance: Still here. Both of us. Somehow.",
            "Sundance: That is another one I am not telling anyone about.",
            "Sundance: You died. I noticed. You are welcome.",
            "Sundance: Reassembled. Mostly. Watch the corners next time.",
            "Sundance: Light is thin out here. Make it count."
    };

    /**
     * Counts the air jumps used since the player last stood on the ground. A missing key reads as
     * 0, so a fresh player starts with full jumps.
     */
    private static final String ACE_JUMPS = "MinesuraAceJumps";

    /**
     * Mastery does not matter here: holding either skill is enough for the respawn and kill hooks.
     */
    private static boolean hasAce(ServerPlayer player) {
        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        return skills.getSkill(UniqueSkills.ACE_IN_THE_HOLE.get().getRegistryName()).isPresent()
                || skills.getSkill(UltimateSkills.ULTIMATE_ACE.get().getRegistryName()).isPresent();
    }

    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!hasAce(player)) return;
        // nextInt(length) yields 0 to 7 for the eight lines, so the index never runs past the
        // table.
        String line = GHOST_LINES[player.getRandom().nextInt(GHOST_LINES.length)];
        // Passing false sends the line to chat rather than the action bar.
        player.displayClientMessage(Component.literal(line)
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC), false);
    }

    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide) return;
        // The attributed entity is used, not the direct one, so a kill made with the player's
        // projectile also counts.
        if (!(event.getSource().getEntity() instanceof ServerPlayer killer)) return;
        if (!hasAce(killer)) return;
        // Refill every gun the killer owns.
        for (int s = 0; s < killer.getInventory().getContainerSize(); s++) {
            ItemStack st = killer.getInventory().getItem(s);
            // Only guns bound to this killer's UUID string are refilled. A gun with another owner
            // is left alone here, and the tick hook deletes it anyway.
            if (DeadMansHandItem.isGun(st) && DeadMansHandItem.ownerOf(st).equals(killer.getStringUUID())) {
                DeadMansHandItem.refill(st);
            }
        }
        // The aura is granted on every qualifying kill, even when no gun was refilled.
        EnergyHelper.gainAura(killer, 200, EnergyHelper.GainType.NORMAL);
    }

    /** Air jump for Ace holders. */
    public static void aceJump(ServerPlayer player) {
        // Only works while airborne.
        if (player.onGround() || player.onClimbable() || player.isInWater()) return;

        // Both skills are looked up separately because the jump limit depends on which one is held
        // and on whether the unique is mastered.
        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        Optional<ManasSkillInstance> unique = skills.getSkill(
                UniqueSkills.ACE_IN_THE_HOLE.get().getRegistryName());
        Optional<ManasSkillInstance> ult = skills.getSkill(
                UltimateSkills.ULTIMATE_ACE.get().getRegistryName());
        if (unique.isEmpty() && ult.isEmpty()) return;

        // The ultimate or a mastered unique grants a third jump; otherwise two.
        int max = (ult.isPresent() || (unique.isPresent() && unique.get().isMastered(player))) ? 3 : 2;
        // With the ultimate held the limit is 3, even if the unique is unmastered. A holder of
        // only an unmastered unique gets 2.
        int used = player.getPersistentData().getInt(ACE_JUMPS);
        if (used >= max) return;

        // Each jump costs energy.
        if (EnergyHelper.isOutOfEnergy(player, 60.0, 0.0)) return;

        // Boost upward and forward along the horizontal look direction.
        Vec3 look = player.getLookAngle();
        // Takes the horizontal length of the look vector. For example, a look of (0.48, 0.6, 0.64)
        // gives 0.8, so (hx, hz) becomes (0.6, 0.8) and the forward push ignores the pitch.
        double hl = Math.sqrt(look.x * look.x + look.z * look.z);
        // When the player looks nearly straight up or down, hl is close to zero. The guard avoids
        // dividing by it, and the jump becomes purely vertical.
        double hx = hl > 1.0E-4 ? look.x / hl : 0.0;
        double hz = hl > 1.0E-4 ? look.z / hl : 0.0;

        Vec3 mv = player.getDeltaMovement();
        // Horizontal speed is damped to 60% and pushed 0.5 along the facing. Vertical speed is
        // replaced outright with 0.62, so a jump also cancels any fall in progress.
        player.setDeltaMovement(mv.x * 0.6 + hx * 0.5, 0.62, mv.z * 0.6 + hz * 0.5);
        // These flags make the server push the new velocity to the client; without them the client
        // would keep its own motion.
        player.hasImpulse = true;
        player.hurtMarked = true;
        // The distance fallen before the jump is not charged as fall damage on landing.
        player.resetFallDistance();
        // The counter rises only after every check has passed, so a refused jump does not use up a
        // charge.
        player.getPersistentData().putInt(ACE_JUMPS, used + 1);

        ServerLevel sl = player.serverLevel();
        sl.sendParticles(ParticleTypes.FLAME, player.getX(), player.getY() + 0.1, player.getZ(),
                30, 0.3, 0.1, 0.3, 0.06);
        sl.sendParticles(ParticleTypes.LAVA, player.getX(), player.getY() + 0.1, player.getZ(),
                6, 0.25, 0.05, 0.25, 0.0);
        sl.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.0F, 0.9F);
        sl.playSound(null, player.getX(), player.getY(), player.getZ(),
                TensuraSoundEvents.CAST_FIRE.get(), TensuraSkill.ABILITY_SOUND, 0.9F, 1.3F);
    }

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Landing resets the air jumps.
        if (player.onGround() && player.getPersistentData().getInt(ACE_JUMPS) != 0) {
            // Only standing on the ground recharges the jumps; climbing or being in water blocks a
            // jump but does not reset the count.
            player.getPersistentData().putInt(ACE_JUMPS, 0);
        }

        // Remove nearby Ace kunai older than 25 ticks.
        if (player.tickCount % 4 == 0 && player.level() instanceof ServerLevel sl) {
            // Runs every 4th tick, so a kunai can outlive 25 ticks by up to a few ticks. Every
            // player within 64 blocks sweeps the same kunai.
            for (KunaiProjectile k : sl.getEntitiesOfClass(KunaiProjectile.class,
                    player.getBoundingBox().inflate(64),
                    x -> x.getTags().contains("AceKunai") && x.tickCount > 25)) {
                k.discard();
            }
        }

        // Guns and daggers bound to another owner vanish from this inventory.
        for (int s = 0; s < player.getInventory().getContainerSize(); s++) {
            ItemStack st = player.getInventory().getItem(s);
            // Uses the same UUID-string owner check as the refill in onDeath. A gun or dagger
            // bound to anyone else is deleted from any slot, with flame particles at the player.
            boolean gun = DeadMansHandItem.isGun(st) && !DeadMansHandItem.ownerOf(st).equals(player.getStringUUID());
            boolean dagger = WildCardItem.isDagger(st) && !WildCardItem.ownerOf(st).equals(player.getStringUUID());
            if (gun || dagger) {
                player.getInventory().setItem(s, ItemStack.EMPTY);
                ((ServerLevel) player.level()).sendParticles(ParticleTypes.FLAME,
                        player.getX(), player.getY() + 1, player.getZ(), 8, 0.2, 0.3, 0.2, 0.05);
            }
        }
    }
}
