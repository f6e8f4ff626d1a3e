/*
 * Runs a four-skill progression (Blazing Heart, Blazing Rings, Arcane Heart, Arcane Rings) on the
 * server. The death and tick hooks set boolean flags in a "PlayerPersisted" sub-compound of the
 * player's persistent data. Every 40 ticks tryUnlocks weighs those flags, the player's EP and
 * mastery of the earlier skill before granting. Stored rings are spent all at once on the next
 * direct physical hit for bonus damage, lost when upkeep can't be paid, and mirrored to clients.
 * The only mutable state kept here is LAST_SYNC, the cache that limits that mirroring to changes.
 */
package com.daltario.tensura_minesura.event;

import com.daltario.tensura_minesura.ability.skill.extra.ArcaneRingsSkill;
import com.daltario.tensura_minesura.ability.skill.extra.BlazingRingsSkill;
import com.daltario.tensura_minesura.core.ModUtil;
import com.daltario.tensura_minesura.network.HeartRingsSyncPayload;
import com.daltario.tensura_minesura.registry.extra.ExtraSkills;
import com.daltario.tensura_minesura.registry.sound.ModSounds;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.entity.template.subclass.IOtherworlder;
import io.github.manasmods.tensura.particle.TensuraParticleHelper;
import io.github.manasmods.tensura.particle.TensuraParticleUtils;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.effect.EffectStorage;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * The Heart line machinery: unlock flags from Otherworlder kills and sleep mode, the
 * EP-gated skill grants, rings consumed on hit, ring-count sync to clients, and the
 * per-tick upkeep of Blazing Heart and stored rings.
 */
public class HeartArtsHandler {

    /** EP thresholds for learning each skill of the line. */
    public static final double BLAZING_HEART_EP = 10_000.0;
    /**
     * Each Rings grant also needs its Heart mastered, so within each branch the Heart always comes
     * first.
     */
    public static final double BLAZING_RINGS_EP = 50_000.0;
    public static final double ARCANE_HEART_EP = 20_000.0;
    public static final double ARCANE_RINGS_EP = 200_000.0;

    /**
     * These keys sit inside the PlayerPersisted sub-compound. The Otherworlder flag gates Blazing
     * Heart and the drained flag gates Arcane Heart.
     */
    private static final String OTHERWORLDER_FLAG = "MinesuraOtherworlderSlain";
    private static final String DRAINED_FLAG = "MinesuraManaDrained";

    // Races (mysticism) that cannot learn the Arcane line. Blazing is unaffected.
    private static final Set<ResourceLocation> RESTRICTED_RACES = Set.of(
            rl("restricted_human"), rl("restricted_saint"),
            rl("heavenly_restriction"), rl("bound_enlightenment"));

    /**
     * All restricted ids share the mysticism namespace, so only the path varies.
     */
    private static ResourceLocation rl(String path) {
        return ResourceLocation.fromNamespaceAndPath("mysticism", path);
    }

    /** Ring counts last pushed to clients, packed as blazing | (arcane << 8). */
    private static final Map<UUID, Integer> LAST_SYNC = new ConcurrentHashMap<>();

    // ---------------------------------------------------------------- flags

    /** A player killing an Otherworlder sets the Blazing Heart unlock flag. */
    public static void onDeath(LivingDeathEvent event) {
        // Any entity implementing IOtherworlder counts. The credit goes to the attributed source
        // entity, so a projectile kill by a server player also sets the flag.
        if (!(event.getEntity() instanceof IOtherworlder)) return;
        if (!(event.getSource().getEntity() instanceof ServerPlayer killer)) return;
        setFlag(killer, OTHERWORLDER_FLAG);
    }

    /**
     * This event fires before damage reductions are computed, which is why the armor share can
     * still be scaled through a reduction modifier here.
     */
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide) return;
        DamageSource src = event.getSource();

        // Direct physical hits consume the attacker's stored rings for bonus damage.
        if (src.getEntity() instanceof ServerPlayer attacker && src.getDirectEntity() == attacker
                && TensuraDamageHelper.isPhysicalOrBattlewill(src, attacker)) {

            // Requiring the direct entity to be the attacker limits this to hits landed in person.
            // A projectile the player fired has itself as direct entity, so the rings are kept.
            int blazing = BlazingRingsSkill.getRings(attacker);
            if (blazing > 0) {
                boolean m = isMastered(attacker, ExtraSkills.BLAZING_RINGS.get());
                // With 3 rings the amount becomes amount × (1 + 3·perRing).
                double perRing = m ? BlazingRingsSkill.DMG_PER_RING_MASTERED : BlazingRingsSkill.DMG_PER_RING;
                double armorPerRing = m ? BlazingRingsSkill.ARMOR_IGNORE_PER_RING_MASTERED : BlazingRingsSkill.ARMOR_IGNORE_PER_RING;   // mastery adds bite
                // Each ring also lets the hit ignore part of the armor.
                event.setAmount(event.getAmount() * (float) (1.0 + perRing * blazing));
                // armorKept scales whatever armor reduction the container works out later. With 3
                // rings only 1 − 3·armorPerRing of it remains. The lambda captures the value, so
                // resetting the rings below does not change it.
                float armorKept = (float) (1.0 - armorPerRing * blazing);
                event.addReductionModifier(DamageContainer.Reduction.ARMOR,
                        (c, red) -> red * armorKept);
                // The rings are cleared and the skill goes on cooldown, so the bonus applies to
                // this one hit only.
                BlazingRingsSkill.setRings(attacker, 0);
                setCooldown(attacker, ExtraSkills.BLAZING_RINGS.get(), BlazingRingsSkill.COOLDOWN_SECONDS);
                // Pitch drops 0.04 per ring, so 5 rings play at 0.8.
                victim.level().playSound(null, victim.getX(), victim.getY(), victim.getZ(),
                        ModSounds.BLAZING_STRIKE.get(), TensuraSkill.ABILITY_SOUND,
                        1.0F, 1.0F - 0.04F * blazing);
                goldBurst(victim, blazing);
                // Five or more rings also shake the victim's camera; the arcane branch uses the
                // same threshold.
                if (blazing >= 5) {
                    EffectStorage.setCameraShake(victim, 16.0, 0.04F, 12);
                }
            }

            // This branch is checked separately from the blazing one. With both kinds stored, the
            // multipliers stack on one hit: amount × (1 + blazing bonus) × (1 + arcane bonus).
            int arcane = ArcaneRingsSkill.getRings(attacker);
            if (arcane > 0) {
                boolean m = isMastered(attacker, ExtraSkills.ARCANE_RINGS.get());
                double perRing = m ? ArcaneRingsSkill.DMG_PER_RING_MASTERED : ArcaneRingsSkill.DMG_PER_RING;   // mastery adds bite
                // Marks the hit as magic damage.
                ((TensuraDamageSource) src).tensura$setMagicType(Magic.MagicType.MISC);
                event.setAmount(event.getAmount() * (float) (1.0 + perRing * arcane));
                ArcaneRingsSkill.setRings(attacker, 0);
                setCooldown(attacker, ExtraSkills.ARCANE_RINGS.get(), ArcaneRingsSkill.COOLDOWN_SECONDS);
                victim.level().playSound(null, victim.getX(), victim.getY(), victim.getZ(),
                        ModSounds.ARCANE_BURST.get(), TensuraSkill.ABILITY_SOUND,
                        1.0F, 1.0F - 0.04F * arcane);
                // The wave radius grows with the count, the same way as in goldBurst.
                TensuraParticleHelper.spawnServerParticles(victim.level(),
                        TensuraParticleUtils.getPurpleWave(0.8F, victim.getBbWidth() * (2f + arcane), -0.2F, true),
                        victim.getX(), victim.getY() + victim.getBbHeight() * 0.5, victim.getZ());
                if (arcane >= 5) {
                    EffectStorage.setCameraShake(victim, 16.0, 0.04F, 12);
                }
            }
            return;
        }

    }

    /** Puts the skill on cooldown after its rings are spent. */
    private static void setCooldown(ServerPlayer player, ManasSkill skill, int seconds) {
        // Does nothing when the player lacks the skill. markDirty flags the instance as changed
        // after the cooldown is written.
        SkillAPI.getSkillsFrom(player).getSkill(skill.getRegistryName()).ifPresent(inst -> {
            inst.setCoolDown(seconds, 0);
            inst.markDirty();
        });
    }

    private static void goldBurst(LivingEntity victim, int rings) {
        // The wave radius is width × (2 + rings). A victim 0.6 wide hit with 3 rings gets 0.6 × 5
        // = 3.0.
        TensuraParticleHelper.spawnServerParticles(victim.level(),
                TensuraParticleUtils.getGoldWave(0.8F, victim.getBbWidth() * (2f + rings), -0.2F, true),
                victim.getX(), victim.getY() + victim.getBbHeight() * 0.5, victim.getZ());
        // sendParticles needs a ServerLevel, hence the pattern match; the crit count is 4 per
        // ring, so 5 rings give 20.
        if (victim.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.CRIT,
                    victim.getX(), victim.getY() + victim.getBbHeight() * 0.5, victim.getZ(),
                    4 * rings, 0.3, 0.3, 0.3, 0.25);
        }
    }

    // ---------------------------------------------------------------- ticks

    /** Gold motes shown around a player whose Blazing Heart is toggled on. */
    private static final DustParticleOptions GOLD_MOTE =
            new DustParticleOptions(new Vector3f(1.0F, 0.82F, 0.3F), 0.55F);

    /**
     * Cadences: motes every 2 ticks, upkeep every tick, sync every 20 and unlock checks every 40.
     * On multiples of 40 all four run, in this order.
     */
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        if (player.tickCount % 2 == 0 && isHeartBurning(player) && player.level() instanceof ServerLevel level) {
            // The motes spawn at 55% of the player's height with a vertical spread of 0.5, so they
            // surround the torso.
            double y = player.getY() + player.getBbHeight() * 0.55;
            level.sendParticles(GOLD_MOTE, player.getX(), y, player.getZ(),
                    3, 0.28, 0.5, 0.28, 0.0);
        }

        // Upkeep of Blazing Heart and stored rings.
        drainHeartArts(player);

        // Sleep mode sets the drained flag; then check the unlocks.
        if (player.tickCount % 40 == 0) {
            // ex may be null. tryUnlocks returns early on null itself, so it is still called.
            IExistence ex = TensuraStorages.getExistenceFrom(player);
            // Any sleep-mode time at all sets the flag. Nothing in the tick clears it; only
            // clearProgress does.
            if (ex != null && ex.getSleepModeTime() > 0) {
                setFlag(player, DRAINED_FLAG);
            }
            tryUnlocks(player, ex);
        }

        if (player.tickCount % 20 == 0) {
            syncRings(player);
        }
    }

    /**
     * Runs every tick, so each cost below is per tick. The heart toggles off, or the rings drop to
     * zero, once the player can't cover the cost.
     */
    private static void drainHeartArts(ServerPlayer player) {
        SkillStorage skills = SkillAPI.getSkillsFrom(player);

        ManasSkillInstance heart = skills.getSkill(ExtraSkills.BLAZING_HEART.get()
                .getRegistryName()).orElse(null);
        if (heart != null && heart.isToggled()) {
            // Mastery lowers the upkeep from 100 to 60 per second.
            double perTick = (heart.isMastered(player) ? 60.0 : 100.0) / 20.0;
            // The cost is 60/20 = 3 per tick when mastered and 100/20 = 5 otherwise. It is charged
            // to the first amount, like the Blazing rings.
            if (EnergyHelper.isOutOfEnergy(player, perTick, 0.0)) {
                heart.setToggled(false);
                heart.markDirty();
                fizzle(player, 0.9F);
            }
        }
        // Held Blazing rings cost 2 per tick, 40 per second, from the first amount. Running dry
        // loses every ring at once, not just one.
        if (BlazingRingsSkill.getRings(player) > 0 && EnergyHelper.isOutOfEnergy(player, 2.0, 0.0)) {
            BlazingRingsSkill.setRings(player, 0);
            fizzle(player, 1.3F);
        }
        // Arcane rings instead charge their 2 per tick to the second amount.
        if (ArcaneRingsSkill.getRings(player) > 0 && EnergyHelper.isOutOfEnergy(player, 0.0, 2.0)) {
            ArcaneRingsSkill.setRings(player, 0);
            fizzle(player, 1.3F);
        }
    }

    /**
     * Pitch 0.9 marks the heart switching off and 1.3 marks rings being lost.
     */
    private static void fizzle(ServerPlayer player, float pitch) {
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                TensuraSoundEvents.BUFF_DEACTIVATE.get(), TensuraSkill.ABILITY_SOUND, 1.0F, pitch);
    }

    /**
     * Each grant is skipped when the skill is already held, so running this every 40 ticks repeats
     * nothing once a skill is learned.
     */
    private static void tryUnlocks(ServerPlayer player, IExistence ex) {
        if (ex == null) return;
        double ep = ex.getEP();

        if (ep >= BLAZING_HEART_EP && hasFlag(player, OTHERWORLDER_FLAG)
                && !hasSkill(player, ExtraSkills.BLAZING_HEART.get())) {
            grantLearned(player, ExtraSkills.BLAZING_HEART.get(), "tensura_minesura.blazing_heart.learned",
                    ModSounds.BLAZING_HEART.get(), ChatFormatting.GOLD);
        }
        // Besides 50,000 EP, the Heart must be mastered, not just held.
        if (ep >= BLAZING_RINGS_EP && isMastered(player, ExtraSkills.BLAZING_HEART.get())
                && !hasSkill(player, ExtraSkills.BLAZING_RINGS.get())) {
            grantLearned(player, ExtraSkills.BLAZING_RINGS.get(), "tensura_minesura.blazing_rings.learned",
                    ModSounds.BLAZING_RING.get(), ChatFormatting.GOLD);
        }

        // Restricted races never learn the Arcane line.
        if (isRestrictedLine(player)) return;

        // The Arcane checks come after the restricted-race return, so the Blazing grants above
        // still happen for those races.
        if (ep >= ARCANE_HEART_EP && hasFlag(player, DRAINED_FLAG)
                && !hasSkill(player, ExtraSkills.ARCANE_HEART.get())) {
            grantLearned(player, ExtraSkills.ARCANE_HEART.get(), "tensura_minesura.arcane_heart.learned",
                    ModSounds.ARCANE_HEART.get(), ChatFormatting.LIGHT_PURPLE);
        }
        if (ep >= ARCANE_RINGS_EP && isMastered(player, ExtraSkills.ARCANE_HEART.get())
                && !hasSkill(player, ExtraSkills.ARCANE_RINGS.get())) {
            grantLearned(player, ExtraSkills.ARCANE_RINGS.get(), "tensura_minesura.arcane_rings.learned",
                    ModSounds.ARCANE_RING.get(), ChatFormatting.LIGHT_PURPLE);
        }
    }

    // ---------------------------------------------------------------- sync

    public static void syncRings(ServerPlayer player) {
        // Called every 20 ticks from the tick hook.
        int blazing = BlazingRingsSkill.getRings(player);
        int arcane = ArcaneRingsSkill.getRings(player);
        // Blazing takes the low 8 bits and arcane the bits above. For example, 3 blazing and 2
        // arcane pack to 3 | 512 = 515. Distinct pairs stay distinct only while the blazing count
        // is below 256.
        int packed = blazing | (arcane << 8);
        // put returns the previous value, so a single map call both records the new value and
        // fetches the old one for comparison.
        Integer last = LAST_SYNC.put(player.getUUID(), packed);
        // last is unboxed for ==, so this is a numeric comparison. The first call for a UUID finds
        // no entry and always sends.
        if (last != null && last == packed) return;
        // Goes to the player and to everyone tracking them, so other clients can show the rings
        // too.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new HeartRingsSyncPayload(player.getUUID(), blazing, arcane));
    }

    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (event.getTarget() instanceof ServerPlayer target
                && event.getEntity() instanceof ServerPlayer watcher) {
            // syncRings sends only on change, so without this a player who starts tracking late
            // would see nothing until the counts next move.
            PacketDistributor.sendToPlayer(watcher,
                    new HeartRingsSyncPayload(target.getUUID(),
                            BlazingRingsSkill.getRings(target), ArcaneRingsSkill.getRings(target)));
        }
    }

    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Dropping the entry makes the first sync after the next login send again.
        LAST_SYNC.remove(event.getEntity().getUUID());
    }

    // ---------------------------------------------------------------- helpers

    private static boolean isHeartBurning(ServerPlayer player) {
        var heart = ExtraSkills.BLAZING_HEART.get();
        return SkillAPI.getSkillsFrom(player).getSkill(heart.getRegistryName())
                .map(inst -> inst.isToggled()).orElse(false);
    }

    private static boolean hasSkill(ServerPlayer player, ManasSkill skill) {
        return SkillAPI.getSkillsFrom(player).getSkill(skill.getRegistryName()).isPresent();
    }

    private static boolean isMastered(ServerPlayer player, ManasSkill skill) {
        return SkillAPI.getSkillsFrom(player).getSkill(skill.getRegistryName())
                .map(inst -> inst.isMastered(player)).orElse(false);
    }

    /** True when the player's race is one of the restricted mysticism races. */
    private static boolean isRestrictedLine(ServerPlayer player) {
        // A player without a race is not restricted.
        return RaceAPI.getRaceFrom(player).getRace()
                .map(ManasRaceInstance::getRaceId)
                .map(RESTRICTED_RACES::contains)
                .orElse(false);
    }

    private static void grantLearned(ServerPlayer player, ManasSkill skill, String messageKey,
                                     SoundEvent sound, ChatFormatting color) {
        // If the direct grant reports failure, no sound or message is shown. hasSkill stays false,
        // so the next 40-tick pass tries again.
        if (!ModUtil.grantLearnedDirect(player, skill)) return;
        player.playNotifySound(sound, SoundSource.PLAYERS, 1.0F, 1.0F);
        player.displayClientMessage(Component.translatable(messageKey).withStyle(color), false);
    }

    // ---------------------------------------------------------------- internals

    /** Clears the unlock flags so the line starts over. */
    public static void clearProgress(Player p) {
        // getCompound returns the stored sub-compound when present, so the removals edit it in
        // place. When absent it returns an empty tag and there is nothing to clear.
        CompoundTag sub = p.getPersistentData().getCompound("PlayerPersisted");
        sub.remove(OTHERWORLDER_FLAG);
        sub.remove(DRAINED_FLAG);
    }

    private static boolean hasFlag(Player p, String key) {
        // A missing sub-compound or key reads as false.
        return p.getPersistentData().getCompound("PlayerPersisted").getBoolean(key);
    }

    private static void setFlag(Player p, String key) {
        CompoundTag root = p.getPersistentData();
        CompoundTag sub = root.getCompound("PlayerPersisted");
        sub.putBoolean(key, true);
        // The tag has to be put back because getCompound returns a detached empty tag when the
        // sub-compound does not exist yet. Without this the first flag ever set would be lost.
        root.put("PlayerPersisted", sub);
    }
}
