/*
 * Runs the server-side timers behind the Equivalence skills: delayed spike eruptions, temporary
 * blocks that later revert, scheduled sacrifice endings, and syncing automail and blade limb state
 * to clients. Public methods called from skill code add entries to static lists, and onServerTick
 * drains those lists once their game time is reached. Limb state is polled once a second from
 * onPlayerTick and cached per player UUID, so a packet goes out only on change. The cache is
 * replayed to players who start tracking someone and cleared on logout. All of these collections
 * are static and shared across every level.
 */
package com.daltario.tensura_minesura.event;

import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateEquivalenceSkill;
import com.daltario.tensura_minesura.ability.skill.unique.EquivalenceSkill;
import com.daltario.tensura_minesura.network.AutomailSyncPayload;
import com.daltario.tensura_minesura.registry.ultimate.UltimateSkills;
import com.daltario.tensura_minesura.registry.unique.UniqueSkills;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.entity.magic.spike.DripstoneSpikeEntity;
import io.github.manasmods.tensura.entity.magic.spike.MagicSpikeEntity;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.effect.EffectStorage;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public class EquivalenceHandler {

    /**
     * Spike i lands 1 + 2i blocks ahead of the caster, so the six spikes run from 3 blocks out (i
     * = 1) to 13 blocks out (i = 6).
     */
    private static final int SPIKE_COUNT   = 6;
    private static final double SPIKE_SPACING = 2.0;

    /**
     * Lifetime in ticks for dome blocks: 240 ticks is 12 seconds at 20 ticks per second.
     */
    private static final int WALL_LIFETIME = 240;

    // Blocks placed temporarily that revert to their previous state later
    private static final List<TempBlock> TEMP_BLOCKS = new ArrayList<>();

    /**
     * Pending sacrifice endings keyed by player UUID, compared against overworld game time in
     * onServerTick.
     */
    private static final List<SacrificeEnd> SACRIFICES = new ArrayList<>();

    // Last limb state sent per player, so sync packets are only sent on change
    private static final Map<UUID, LimbState> LAST_LIMBS = new HashMap<>();

    /**
     * Only air or replaceable blocks are overwritten, so existing terrain is never displaced. The
     * previous state is stored so it can be restored. If setBlock fails, nothing is tracked.
     */
    public static void placeTemp(ServerLevel level, BlockPos pos, BlockState state, int durationTicks) {
        BlockState old = level.getBlockState(pos);
        if (!old.isAir() && !old.canBeReplaced()) return;
        if (!level.setBlock(pos, state, Block.UPDATE_ALL)) return;
        TEMP_BLOCKS.add(new TempBlock(level, pos, state, old, level.getGameTime() + durationTicks));
    }

    /**
     * Spikes waiting for their game-time deadline, erupted and removed in onServerTick.
     */
    private static final List<PendingSpike> SPIKES = new ArrayList<>();

    /**
     * Flattens the look vector onto the horizontal plane. When the caster looks almost straight up
     * or down, that vector is near zero length, so the yaw is used instead. Spikes with no ground
     * found are skipped, so fewer than six may be queued.
     */
    public static void launchSpikeLine(TensuraSkill skill, ManasSkillInstance instance, LivingEntity entity, float damage) {
        if (!(entity.level() instanceof ServerLevel level)) return;

        Vec3 dir = new Vec3(entity.getLookAngle().x, 0, entity.getLookAngle().z).normalize();
        if (dir.lengthSqr() < 0.01) dir = Vec3.directionFromRotation(0, entity.getYRot());

        long now = level.getGameTime();
        // Spikes erupt one after another along the look direction, 3 ticks apart
        for (int i = 1; i <= SPIKE_COUNT; i++) {
            Vec3 at = entity.position().add(dir.scale(1.0 + SPIKE_SPACING * i));
            // The ground search starts half a block above the caster's feet, in the column under
            // the spike's horizontal position.
            BlockPos ground = findGround(level, BlockPos.containing(at.x, entity.getY() + 0.5, at.z));
            if (ground == null) continue;
            SPIKES.add(new PendingSpike(level, entity, instance, skill,
                    new Vec3(at.x, ground.getY(), at.z), damage,
                    now + 3L * i));
        }
    }

    /**
     * Scans eight cells, from 3 above start down to 4 below, and returns the highest open cell
     * that sits on a sturdy top face. For example, flat ground one block lower than start returns
     * start.offset(0, -1, 0). Returns null if no cell qualifies.
     */
    private static BlockPos findGround(ServerLevel level, BlockPos start) {
        for (int dy = 3; dy >= -4; dy--) {
            BlockPos pos = start.offset(0, dy, 0);
            BlockState at = level.getBlockState(pos);
            BlockState below = level.getBlockState(pos.below());
            if ((at.isAir() || at.canBeReplaced()) && below.isFaceSturdy(level, pos.below(), Direction.UP))
                return pos;
        }
        return null;
    }

    /**
     * Builds the dripstone spike at the queued position with the owner's skill attached. It is
     * added to the level before its start animation is triggered. It then adds camera shake,
     * sparks and an earth cast sound whose pitch varies randomly between 0.8 and 1.2.
     */
    private static void eruptSpike(PendingSpike s) {
        MagicSpikeEntity spike = new DripstoneSpikeEntity(s.level, s.owner);
        spike.setPos(s.pos);
        spike.setDamage(s.damage);
        spike.setYaw(-30f);
        spike.setPitch(ObjectSelectionHelper.getYRotFromVector(s.pos.subtract(s.owner.position()).normalize()));
        spike.setHeight(4.0f);
        spike.setSkill(s.owner, s.instance, s.skill, 0);
        s.level.addFreshEntity(spike);
        spike.triggerAnim("controller", "start");

        EffectStorage.setCameraShake(spike, 3.0, 0.005f, 5);
        s.level.sendParticles(EquivalenceSkill.ALCHEMY_SPARK, s.pos.x, s.pos.y + 0.8, s.pos.z,
                4, 0.3, 0.5, 0.3, 0.02);
        s.level.playSound(null, s.pos.x, s.pos.y, s.pos.z, TensuraSoundEvents.CAST_EARTH.get(),
                TensuraSkill.ABILITY_SOUND, 0.6f, 0.8f + s.level.random.nextFloat() * 0.4f);
    }

    /**
     * Targets the block hit by the caster's line of sight within 20 blocks. It raises a temporary
     * dome there, which reverts after WALL_LIFETIME ticks.
     */
    public static void raiseDome(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) return;

        BlockHitResult hit = ObjectSelectionHelper.getPlayerPOVHitResult(level, entity,
                ClipContext.Fluid.NONE, 20.0);
        BlockPos center = BlockPos.containing(hit.getLocation());

        int r = 4;
        boolean placedAny = false;
        // Hollow half-sphere shell of radius r around the target point
        for (int dx = -r; dx <= r; dx++)
            for (int dy = 0; dy <= r; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    // Keeps only cells whose distance from the centre lies within half a block of
                    // r. With r = 4, (4,0,0) at distance 4 is kept, (3,0,0) at distance 3 is
                    // skipped, and (3,3,0) at about 4.24 is kept.
                    if (dist < r - 0.5 || dist > r + 0.5) continue;
                    // Roughly 30% of shell cells become tuff and the rest dripstone blocks.
                    BlockState block = level.random.nextFloat() < 0.3f
                            ? Blocks.TUFF.defaultBlockState() : Blocks.DRIPSTONE_BLOCK.defaultBlockState();
                    placeTemp(level, center.offset(dx, dy, dz), block, WALL_LIFETIME);
                    // Set for every shell cell attempted, whether or not placeTemp actually placed
                    // a block.
                    placedAny = true;
                }

        if (!placedAny) return;
        // Sound and particles are centred on the middle of the target block, one block up.
        double cx = center.getX() + 0.5, cy = center.getY() + 1.0, cz = center.getZ() + 0.5;
        level.playSound(null, cx, cy, cz, SoundEvents.BASALT_PLACE, SoundSource.PLAYERS, 1.2f, 0.6f);
        level.playSound(null, cx, cy, cz, SoundEvents.IRON_GOLEM_STEP, SoundSource.PLAYERS, 1.0f, 0.5f);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DRIPSTONE_BLOCK.defaultBlockState()),
                cx, cy, cz, 60, 3.0, 2.0, 3.0, 0.1);
        level.sendParticles(EquivalenceSkill.ALCHEMY_SPARK, cx, cy, cz, 24, 3.0, 2.0, 3.0, 0.03);
    }

    /**
     * Cancels the normal break and restores the stored previous state, so the temporary block
     * yields no drop. Only the first entry matching both level and position is handled, and it
     * stops being tracked.
     */
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        Iterator<TempBlock> it = TEMP_BLOCKS.iterator();
        while (it.hasNext()) {
            TempBlock tb = it.next();
            if (tb.level != level || !tb.pos.equals(event.getPos())) continue;
            // Breaking a temporary block restores the original instead of dropping it
            event.setCanceled(true);
            level.levelEvent(2001, tb.pos, Block.getId(tb.placed));
            level.setBlock(tb.pos, tb.old, Block.UPDATE_ALL);
            it.remove();
            return;
        }
    }

    /**
     * The end time is computed from the entity's own level time, while onServerTick compares it
     * against overworld time. Only online players are resolved when it fires.
     */
    public static void scheduleSacrificeEnd(LivingEntity entity, int durationTicks) {
        SACRIFICES.add(new SacrificeEnd(entity.getUUID(),
                entity.level().getGameTime() + durationTicks));
    }

    /**
     * A stored time of 0, which is also what a missing key reads as, means no sacrifice is
     * running. Otherwise the sacrifice ends once the current game time reaches the stored time.
     */
    public static void settleSacrificeIfExpired(ManasSkillInstance instance, LivingEntity entity) {
        long until = instance.getOrCreateTag().getLong("oneIsAllUntil");
        if (until != 0 && entity.level().getGameTime() >= until)
            EquivalenceSkill.endSacrifice(instance, entity);
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        if (!SPIKES.isEmpty()) {
            Iterator<PendingSpike> it = SPIKES.iterator();
            while (it.hasNext()) {
                PendingSpike s = it.next();
                // Entries whose level belongs to a different server instance are dropped without
                // acting.
                if (s.level.getServer() != event.getServer()) { it.remove(); continue; }
                if (s.level.getGameTime() >= s.spawnAt) {
                    eruptSpike(s);
                    it.remove();
                }
            }
        }

        if (!TEMP_BLOCKS.isEmpty()) {
            Iterator<TempBlock> it = TEMP_BLOCKS.iterator();
            while (it.hasNext()) {
                TempBlock tb = it.next();
                if (tb.level.getServer() != event.getServer()) { it.remove(); continue; }
                if (tb.level.getGameTime() < tb.revertAt) continue;
                // The previous state is restored only if the position still holds the placed block
                // type. If something else has replaced it, that block is left alone and the entry
                // is still removed.
                if (tb.level.getBlockState(tb.pos).is(tb.placed.getBlock())) {
                    tb.level.levelEvent(2001, tb.pos, Block.getId(tb.placed));
                    tb.level.setBlock(tb.pos, tb.old, Block.UPDATE_ALL);
                }
                it.remove();
            }
        }

        if (!SACRIFICES.isEmpty()) {
            // One overworld time is used for every pending sacrifice, whatever level scheduled it.
            long now = event.getServer().overworld().getGameTime();
            Iterator<SacrificeEnd> it = SACRIFICES.iterator();
            while (it.hasNext()) {
                SacrificeEnd s = it.next();
                if (now < s.endAt) continue;
                // The entry is removed before the player lookup, so players who are offline at
                // expiry are dropped rather than retried.
                it.remove();
                ServerPlayer player = event.getServer().getPlayerList().getPlayer(s.player);
                if (player != null) getInstance(player).ifPresent(inst -> EquivalenceSkill.endSacrifice(inst, player));
            }
        }
    }

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Uses the player's own tickCount, so each player syncs once every 20 ticks on their own
        // phase.
        if (player.tickCount % 20 != 0) return;
        syncLimbs(player);
    }

    /**
     * Automail is true when the player holds either Equivalence skill. Blade additionally needs
     * the instance's skill to be an EquivalenceSkill whose bladeActive returns true. The first
     * call for a player always sends, because no cached state exists yet.
     */
    public static void syncLimbs(ServerPlayer player) {
        Optional<ManasSkillInstance> inst = getInstance(player);
        boolean automail = inst.isPresent();
        boolean blade = automail && inst.get().getSkill() instanceof EquivalenceSkill skill
                && skill.bladeActive(inst.get(), player);

        LimbState state = new LimbState(automail, blade);
        // Record equality compares both flags; a missing cache entry is null and never equal.
        if (state.equals(LAST_LIMBS.get(player.getUUID()))) return;
        LAST_LIMBS.put(player.getUUID(), state);

        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new AutomailSyncPayload(player.getUUID(), automail, blade));
    }

    /**
     * Sends the tracked player's cached limbs to the new watcher, but only when automail is on;
     * otherwise nothing is sent.
     */
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer watcher)) return;
        if (!(event.getTarget() instanceof ServerPlayer target)) return;
        LimbState state = LAST_LIMBS.get(target.getUUID());
        if (state != null && state.automail)
            PacketDistributor.sendToPlayer(watcher,
                    new AutomailSyncPayload(target.getUUID(), true, state.blade));
    }

    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clearing the cache ensures the next login sends a fresh packet on the first sync.
        LAST_LIMBS.remove(event.getEntity().getUUID());
    }

    /**
     * The unique skill is preferred; the ultimate one is checked only when the unique one is
     * absent.
     */
    private static Optional<ManasSkillInstance> getInstance(ServerPlayer player) {
        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        Optional<ManasSkillInstance> unique = skills.getSkill(UniqueSkills.EQUIVALENCE.get().getRegistryName());
        if (unique.isPresent()) return unique;
        return skills.getSkill(UltimateSkills.ULTIMATE_EQUIVALENCE.get().getRegistryName());
    }

    /**
     * A queued spike, carrying everything eruptSpike needs plus the game time at which it spawns.
     */
    private record PendingSpike(ServerLevel level, LivingEntity owner, ManasSkillInstance instance,
                                TensuraSkill skill, Vec3 pos, float damage, long spawnAt) {}

    /**
     * Stores both the placed state and the prior state, so a revert can check the placed block and
     * restore the old one.
     */
    private record TempBlock(ServerLevel level, BlockPos pos, BlockState placed, BlockState old, long revertAt) {}

    private record SacrificeEnd(UUID player, long endAt) {}

    private record LimbState(boolean automail, boolean blade) {}
}
