/*
 * Runs a unique skill built around a per-player Soul Essence (SE) counter kept in the player's
 * persistent data and clamped to 10000, or 15000 when the player also holds the seraphim skill.
 * The four modes route through onPressed. Mode 0 picks a passive sub-mode that the static
 * tickSoulFlame applies on each call. Mode 1 fires a ray-cast beam that spends SE. Mode 2 starts a
 * charge whose target and progress live in persistent-data keys; the static tickKoFCharge advances
 * it, and fireKoF releases it either at full charge or on a second press. Mode 3 opens the
 * refining menu. tickKoFCharge does not check the active flag itself, so its caller has to.
 */
package com.daltario.tensura_minesura.ability.skill.unique.nephilim;

import com.mojang.datafixers.util.Pair;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.subclass.IRefining;
import io.github.manasmods.tensura.ability.subclass.IRepeatCrafting;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.magic.ExplosionCircle;
import io.github.manasmods.tensura.entity.magic.field.MagicExplosion;
import io.github.manasmods.tensura.menu.container.SpatialStorageContainer;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class NephilimSkill extends Skill implements IRefining<NephilimSkill>, IRepeatCrafting<NephilimSkill> {
    /**
     * Reassigned by every constructor call, so it holds the most recently built instance; fireKoF
     * passes it to each explosion it spawns.
     */
    static NephilimSkill THE_SKILL;

    private static final String STORAGE_KEY = "SpatialStorage";
    private static final int SPATIAL_ID_OFFSET = 0;
    private static final int STORAGE_SIZE = 20;

    /**
     * Builds a new container from the stored tag list on every call, so edits to the returned
     * container are not written back to the tag by this method.
     */
    public SpatialStorageContainer getSpatialStorage(ManasSkillInstance instance, HolderLookup.Provider provider) {
        SpatialStorageContainer container = new SpatialStorageContainer(STORAGE_SIZE, 64);
        // List type 10 selects compound entries; a missing key yields an empty list and therefore
        // an empty container.
        container.fromTag(instance.getOrCreateTag().getList(STORAGE_KEY, 10), provider);
        return container;
    }

    public int getSpatialStorageIdOffset() {
        return SPATIAL_ID_OFFSET;
    }

    public boolean isAutoRefiningAllowed() { return true; }
    public boolean hasAutoCraftingTab()    { return true; }

    // ═════════════════════════════════════════════════════════════════════
    // Persistent Data Keys
    // ═════════════════════════════════════════════════════════════════════

    public static final String PD_SE          = "NephilimSE";

    /**
     * Soul Flame sub-mode index 0..2, cycled by cycleSFSub and read by tickSoulFlame; 0 (Still
     * Soul) makes the tick do nothing.
     */
    public static final String PD_SF_SUB      = "NephilimSFSub";

    /**
     * Soul Fire power index 0..2 (Low, Mid, Full), which also selects the range, splash size and
     * particle count in fireSoulFire.
     */
    public static final String PD_SOF_SUB     = "NephilimSoFSub";

    /**
     * True while a Knowledge of Fire charge is in progress; a press in mode 2 releases instead of
     * starting a new charge while it is set.
     */
    public static final String PD_KOF_ACT     = "NephilimKoFActive";

    /**
     * Charge progress steps; ten steps make one level, so a value of 37 means level 3.
     */
    public static final String PD_KOF_PS      = "NephilimKoFPS";

    /**
     * The three target coordinate keys are written once when a charge starts and read by both the
     * tick and the release.
     */
    public static final String PD_KOF_TX      = "NephilimKoFTX";

    public static final String PD_KOF_TY      = "NephilimKoFTY";

    public static final String PD_KOF_TZ      = "NephilimKoFTZ";

    // ── SE cap ───────────────────────────────────────────────────────────
    private static final double SE_MAX_CAP           = 10000.0;
    /**
     * Used instead of the normal cap when the player has the skill named by SERAPHIM_ID.
     */
    private static final double SE_MAX_CAP_SERAPHIM  = 15000.0;

    private static final ResourceLocation SERAPHIM_ID = ResourceLocation.fromNamespaceAndPath("tensura_minesura",
            "seraphim");

    // ── Soul Fire — Low ──────────────────────────────────────────────────
    private static final double SOF_LOW_COST         = 1.0;
    /**
     * Low shot damage is 40 + 1 * 10 = 50 for a flat 1 SE.
     */
    private static final float  SOF_LOW_SCALE        = 10.0f;

    // Mid
    private static final double SOF_MID_PCT          = 0.10;
    /**
     * Mid spends 10% of current SE, at least 1 and at most 500; with 2000 SE the cost is 200 and
     * the damage is 40 + 200 * 0.92 = 224.
     */
    private static final double SOF_MID_MAX_SE       = 500.0;
    private static final float  SOF_MID_SCALE        = 0.92f;

    // Full
    private static final double SOF_FULL_MAX_SE      = 1000.0;
    /**
     * Full spends all SE up to 1000; with 1500 SE the cost is 1000 and the damage is 40 + 1000 *
     * 1.16 = 1200.
     */
    private static final float  SOF_FULL_SCALE       = 1.16f;

    // ── Knowledge of Fire — Magic Circle ─────────────────────────────────
    public static final int   KOF_MAX_LVL            = 10;
    /**
     * The charge cap is 10 levels, or 20 once the instance is mastered; only levels above 10 add
     * satellite explosions.
     */
    public static final int   KOF_MAX_LVL_MASTERED   = 20;

    /**
     * Progress rises one step on ticks where tickCount is divisible by 5, so each level takes 50
     * ticks and level 10 takes 500.
     */
    private static final int   KOF_CAST_TICK_INTERVAL   = 5;

    /**
     * Radius of the circle drawn while charging, and the per-level factor for the circle drawn on
     * release.
     */
    private static final float KOF_BLAST_RADIUS         = 5.0f;

    /**
     * SE cost grows triangularly: level n costs n(n+1)/2 * 24, so level 1 costs 24, level 5 costs
     * 360 and level 10 costs 1320.
     */
    private static final double KOF_SE_PER_LEVEL         = 24.0;

    /**
     * Base burst damage is this value times the level times the player's flame boost attribute.
     */
    private static final float KOF_DAMAGE_PER_LEVEL     = 100.0f;

    /**
     * Cooldown in ticks before the per-level bonus; fireKoF adds 50 ticks per level.
     */
    private static final int   KOF_BASE_CD              = 600;

    /**
     * Indexed directly by the stored sub-mode values, so those values must stay in 0..2.
     */
    static final String[] SF_NAMES  = {"§7Still Soul", "§6Soul Consumption", "§aSoul Regen"};
    static final String[] SOF_NAMES = {"§7Low", "§6Mid", "§cFull"};

    // ═════════════════════════════════════════════════════════════════════
    //  Constructor + SE helpers
    // ═════════════════════════════════════════════════════════════════════

    public NephilimSkill() {
        super(Skill.SkillType.UNIQUE);
        THE_SKILL = this;
    }

    /**
     * A missing key reads as 0, so a new player starts with no SE.
     */
    public static double getSE(Player player) {
        return player.getPersistentData().getDouble(PD_SE);
    }

    public static void setSE(Player player, double value) {
        // Every write is clamped to [0, max]; a value above a lowered cap (for example after
        // losing the seraphim skill) stays until the next write.
        player.getPersistentData().putDouble(PD_SE, Math.max(0.0, Math.min(getMaxSE(player), value)));
    }

    public static void addSE(Player player, double amount) {
        // Negative amounts spend SE, and the clamp in setSE keeps the result from going below
        // zero.
        setSE(player, getSE(player) + amount);
    }

    public static double getMaxSE(Player player) {
        return SkillAPI.getSkillsFrom(player).getSkill(SERAPHIM_ID).isPresent()
                ? SE_MAX_CAP_SERAPHIM : SE_MAX_CAP;
    }

    // ═════════════════════════════════════════════════════════════════════
    //  Modes (4)
    // ═════════════════════════════════════════════════════════════════════

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 4;
    }

    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // In reverse, adding 3 modulo 4 steps back one mode without going negative, e.g. 0 goes to
        // 3.
        return reverse ? (mode + 3) % 4 : (mode + 1) % 4;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case 1 -> "nephilim.soul_fire";        // offensive
            case 2 -> "nephilim.knowledge_of_fire";
            case 3 -> "nephilim.refine";
            default -> "nephilim.soul_flame";       // >> cycle sub-mode
        };
    }

    // ═════════════════════════════════════════════════════════════════════
    //  Death — lose all SE
    // ═════════════════════════════════════════════════════════════════════

    public boolean onDeath(ManasSkillInstance instance, LivingEntity entity, DamageSource cause) {
        // Non-player entities keep no SE here, so they just return true.
        if (entity instanceof Player player) {
            double had = getSE(player);
            setSE(player, 0);
            if (had > 0) {
                player.sendSystemMessage(Component.literal(
                        "§c[Nephilim] Your Soul Essence scattered upon death."));
            }
            // Cancel active charge
            CompoundTag pd = player.getPersistentData();
            // Clears the charge flag and progress so that a later release or tick after respawn
            // starts from zero.
            pd.putBoolean(PD_KOF_ACT, false);
            pd.putInt(PD_KOF_PS, 0);
            return true;    // don't cancel the death
        }
        return true;
    }

    // ═════════════════════════════════════════════════════════════════════
    //  onPressed
    // ═════════════════════════════════════════════════════════════════════

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Runs only on the server side; all state changes happen there.
        if (entity.level().isClientSide()) return;
        if (!(entity instanceof Player player)) return;
        CompoundTag pd = player.getPersistentData();

        switch (mode) {
            // ── Mode 0: Soul Flame ────────────────────────────────────────
            // Primary  (>)      cycle Still Soul → Soul Consumption → Soul Regen
            case 0 -> {
                cycleSFSub(pd, player);
            }
            // ── Mode 1: Soul Fire ─────────────────────────────────────────
            // Primary  (>)      fire at configured sub-mode
            // Crouch   (>)      cycle Soul Fire sub-mode (Low→Mid→Full)
            case 1 -> {
                // Crouching changes the power level instead of firing, so no SE is spent on that
                // press.
                if (player.isCrouching()) cycleSoFSub(pd, player);
                else                     fireSoulFire(pd, instance, player);
            }
            // ── Mode 2: Knowledge of Fire — Toggle ──────────────────────
            // Press   (>)  Begin charging (if not cooldown); press again to release early
            // On release: fire the explosion (KoF base damage = level*100)
            case 2 -> {
                // If already charging, release early
                if (pd.getBoolean(PD_KOF_ACT)) {
                    // Early release fires with the progress made so far; fireKoF rejects it if
                    // that is below level 1.
                    fireKoF(pd, instance, player);
                    return;
                }
                // The cooldown is checked only when starting a charge, never on release.
                if (instance.onCoolDown(2)) {
                    player.displayClientMessage(Component.literal(
                            "§c[Knowledge of Fire] §7Still on cooldown!"), true);
                    return;
                }
                // Aim is resolved once, at charge start: a 40-block ray from the eyes is cut short
                // at the first colliding block.
                Vec3 eye  = player.getEyePosition();
                Vec3 look = player.getLookAngle();
                double range = 40.0;
                Vec3 end  = eye.add(look.scale(range));
                BlockHitResult wall = player.level().clip(new ClipContext(eye, end,
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
                if (wall.getType() != HitResult.Type.MISS) end = wall.getLocation();
                LivingEntity target = null;
                // Starting above the search range means any entity the ray touches beats the
                // initial value.
                double bestDist = range + 2;
                // Candidates come from a box 42 blocks around the player, excluding the player and
                // allies.
                for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class,
                        player.getBoundingBox().inflate(range + 2),
                        t -> t != player && !t.isAlliedTo(player))) {
                    // Entity boxes are grown by 0.3 so near-misses still count, and the entity
                    // whose entry point is closest to the eyes wins.
                    java.util.Optional<Vec3> clip = e.getBoundingBox().inflate(0.3).clip(eye, end);
                    if (clip.isPresent()) {
                        double d = eye.distanceTo(clip.get());
                        if (d < bestDist) { bestDist = d; target = e; }
                    }
                }
                Vec3 targetPos;
                // The target's feet position is stored, so the blast lands where the target stood
                // when the charge began, even if it moves.
                if (target != null)          targetPos = target.position();
                else {
                    // Without an entity, the ray is recast against block outlines; on a miss the
                    // clipped end point is used.
                    BlockHitResult blockHit = player.level().clip(new ClipContext(eye, end,
                            ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
                    targetPos = (blockHit.getType() == HitResult.Type.MISS) ? end : blockHit.getLocation();
                }
                // Begin charge
                pd.putBoolean(PD_KOF_ACT, true);
                pd.putInt(PD_KOF_PS, 0);
                pd.putDouble(PD_KOF_TX, targetPos.x);
                pd.putDouble(PD_KOF_TY, targetPos.y);
                pd.putDouble(PD_KOF_TZ, targetPos.z);
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                        TensuraSoundEvents.CAST_FIRE.get(), ABILITY_SOUND, 0.5f, 1.2f);
                player.displayClientMessage(Component.literal(
                        "§6[Knowledge of Fire] §eCharging...  §7(Use again to release early)"), true);
            }

            case 3 -> openRefiningMenu(entity, instance);
        }
    }

    // ═════════════════════════════════════════════════════════════════════
    //  Tick — Soul Flame passive (Soul Consumption / Soul Regen)
    // ═════════════════════════════════════════════════════════════════════

    @SuppressWarnings("DataFlowIssue")
    public static void tickSoulFlame(ServerPlayer player, ManasSkillInstance instance) {
        // Sub-mode 1 converts spiritual health or HP into SE, and sub-mode 2 spends SE to heal;
        // each call applies one step.
        CompoundTag pd = player.getPersistentData();
        int sub = pd.getInt(PD_SF_SUB);
        if (sub == 0) return;

        // Read before any change and used only for the Soul Regen check.
        double se     = getSE(player);
        double maxSe  = getMaxSE(player);
        IExistence existence = TensuraStorages.getExistenceFrom(player);

        if (sub == 1) {
            // ── Soul Consumption ─────────────────────────────────────────
            // Drain SHP → SE 1:1. If SHP < 1, drain HP instead; half of it becomes SE.
            double shp = existence.getSpiritualHealth();
            if (shp >= 1.0) {
                // 2% of SHP with a floor of 2: SHP 500 drains 10, and SHP 50 drains 2.
                double drain = Math.max(2.0, shp * 0.02);   // 2% of SHP, at least 2
                // Never drains more than exists, so SHP 1.5 drains 1.5; SE above the cap is
                // clipped while SHP is still lost.
                double actual = Math.min(drain, shp);
                existence.setSpiritualHealth(shp - actual);
                existence.markDirty();
                addSE(player, actual);  // 1:1 conversion
                if (player.level() instanceof ServerLevel sl)
                    sl.sendParticles(ParticleTypes.SOUL, player.getX(), player.getY()+1.0, player.getZ(),
                            5, 0.3, 0.5, 0.3, 0.04);
                player.displayClientMessage(Component.literal(
                        String.format("§6[Soul Consumption] §c-%.1f SHP  §6+%.1f SE  §8(%.0f/%.0f)",
                                actual, actual, getSE(player), maxSe)), true);
            } else {
                // SHP too low — drain HP instead, half of HP goes to SE
                float hp = player.getHealth();
                // At 4 HP or less, nothing is drained, so Soul Consumption cannot kill through
                // this path.
                if (hp <= 4f) {
                    player.displayClientMessage(Component.literal(
                            "§c[Soul Flame] §7HP too low! Switch to Still Soul."), true);
                    return;
                }
                // 2% of HP with a floor of 1, of which half becomes SE; at 20 HP that is 1 HP for
                // 0.5 SE.
                float hpDrain = Math.max(1f, hp * 0.02f);
                float seGain  = hpDrain * 0.50f;   // half of HP becomes SE
                player.hurt(player.damageSources().magic(), hpDrain);
                addSE(player, seGain);
                player.displayClientMessage(Component.literal(
                        String.format("§6[Soul Consumption] §7(no SHP)  §c-%.1f HP  §6+%.1f SE  §8(%.0f/%.0f)",
                                hpDrain, seGain, getSE(player), maxSe)), true);
            }
        } else {
            // ── Soul Regen ────────────────────────────────────────────────
            if (se < 1.0) {
                player.displayClientMessage(Component.literal(
                        "§c[Soul Regen] §7No Soul Essence!"), true);
                return;
            }
            addSE(player, -1.0);
            player.heal(5.0f);
            if (player.level() instanceof ServerLevel sl)
                sl.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, player.getX(), player.getY()+1.0, player.getZ(),
                        5, 0.4, 0.6, 0.4, 0.05);
            player.displayClientMessage(Component.literal(
                    String.format("§a[Soul Regen] §a+5 HP  §8| SE: §f%.0f§8/§f%.0f", getSE(player), maxSe)), true);
        }
    }

    // ── Sub-mode cycling ─────────────────────────────────────────────────

    private static void cycleSFSub(CompoundTag pd, Player player) {
        // Wraps 0 to 1 to 2 and back to 0, keeping the index valid for SF_NAMES.
        int next = (pd.getInt(PD_SF_SUB) + 1) % 3;
        pd.putInt(PD_SF_SUB, next);
        player.displayClientMessage(Component.literal(
                String.format("§6[Soul Flame] §r→ %s   §8SE: §f%.0f§8/§f%.0f",
                        SF_NAMES[next], getSE(player), getMaxSE(player))), true);
    }

    private static void cycleSoFSub(CompoundTag pd, Player player) {
        // Same wrap as cycleSFSub, over the Soul Fire power index.
        int next = (pd.getInt(PD_SOF_SUB) + 1) % 3;
        pd.putInt(PD_SOF_SUB, next);
        player.displayClientMessage(Component.literal(
                String.format("§c[Soul Fire] §ePower → %s  §8SE: §f%.0f§8/§f%.0f",
                        SOF_NAMES[next], getSE(player), getMaxSE(player))), true);
    }

    // ═════════════════════════════════════════════════════════════════════
    //  Soul Fire — single-target beam implemented as line ray-cast
    // ═════════════════════════════════════════════════════════════════════

    private static void fireSoulFire(CompoundTag pd, ManasSkillInstance instance, Player player) {
        // The beam needs a server level for clipping, entity search and particles.
        if (!(player.level() instanceof ServerLevel sl)) return;
        int sub = pd.getInt(PD_SOF_SUB);

        double cost;
        float  damage;
        // Each branch refuses the shot below 1 SE; Mid's floor of 1 and Full's cap of current SE
        // keep the cost within what is held.
        switch (sub) {
            case 0 -> {   // Low — flat 1 SE
                if (getSE(player) < 1) { notifyNoSE(player); return; }
                cost   = SOF_LOW_COST;
                damage = 40.0f + (float)(cost * SOF_LOW_SCALE);
            }
            case 1 -> {   // Mid — 10% of SE, max 500
                if (getSE(player) < 1) { notifyNoSE(player); return; }
                cost   = Math.min(Math.max(1.0, getSE(player) * SOF_MID_PCT), SOF_MID_MAX_SE);
                damage = 40.0f + (float)(cost * SOF_MID_SCALE);
            }
            default -> {  // Full — all SE, max 1000
                if (getSE(player) < 1) { notifyNoSE(player); return; }
                cost   = Math.min(getSE(player), SOF_FULL_MAX_SE);
                damage = 40.0f + (float)(cost * SOF_FULL_SCALE);
            }
        }
        // SE is spent before the ray-cast, so a shot that hits nothing still costs SE.
        addSE(player, -cost);

        // Ray-cast beam
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // Range is 40, 50 or 60 blocks for Low, Mid and Full.
        double rng = 40.0 + sub * 10;
        Vec3 end = eye.add(look.scale(rng));
        BlockHitResult wall = sl.clip(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (wall.getType() != HitResult.Type.MISS) end = wall.getLocation();

        // The damage source is tagged with the flame element before any damage is dealt.
        DamageSource fireDmg = TensuraDamageTypes.getEntityDamageSource(sl, TensuraDamageTypes.FIRE_ELEMENTAL, player);
        ((TensuraDamageSource) fireDmg).tensura$setElement(Element.FLAME);

        // Find primary target along beam
        LivingEntity primary = null;
        // As with the Knowledge of Fire aim, the nearest non-allied entity along the clipped beam
        // becomes the primary target, here with boxes grown by 0.5.
        double bestT = rng + 2;
        for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(rng + 2),
                t -> t != player && !t.isAlliedTo(player))) {
            java.util.Optional<Vec3> hit = e.getBoundingBox().inflate(0.5).clip(eye, end);
            if (hit.isPresent()) {
                double t = eye.distanceTo(hit.get());
                if (t < bestT) { bestT = t; primary = e; }
            }
        }
        // Splash centres on the primary's mid-height, or on the beam end when nothing was hit.
        Vec3 hitPos = primary != null ? primary.position().add(0, primary.getBbHeight() * 0.5, 0) : end;

        if (primary != null) {
            primary.setLastHurtByPlayer(player);
            primary.hurt(fireDmg, damage);
        }

        // Splash nearby (radius scales with sub)
        float splashR = 2.5f + sub;
        // A final copy is needed because primary is reassigned in the loop and lambdas require an
        // effectively final variable.
        final LivingEntity prim = primary;
        sl.getEntitiesOfClass(LivingEntity.class,
                new AABB(hitPos.x - splashR, hitPos.y - splashR, hitPos.z - splashR,
                        hitPos.x + splashR, hitPos.y + splashR, hitPos.z + splashR),
                e -> e != player && e != prim && !e.isAlliedTo(player))
                .forEach(e -> { e.setLastHurtByPlayer(player); e.hurt(fireDmg, damage * 0.5f); });

        // Particle counts grow with power, e.g. 20, 30 or 40 flame particles.
        sl.sendParticles(ParticleTypes.FLAME,           hitPos.x, hitPos.y, hitPos.z, 20 + sub*10, 0.5, 0.5, 0.5, 0.18);
        sl.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, hitPos.x, hitPos.y, hitPos.z, 12 + sub*5, 0.4, 0.4, 0.4, 0.12);
        sl.sendParticles(ParticleTypes.SMOKE,           hitPos.x, hitPos.y, hitPos.z, 8, 0.3, 0.3, 0.3, 0.05);
        player.level().playSound(null, hitPos.x, hitPos.y, hitPos.z,
                TensuraSoundEvents.CAST_FIRE.get(), ABILITY_SOUND, 1.0f, 0.8f + sub * 0.1f);

        player.displayClientMessage(Component.literal(
                String.format("§c[Soul Fire] §e%s — §fDmg: §c%.0f  §fSE: §6%.1f §8spent  §7(%.0f left)",
                        SOF_NAMES[sub], damage, cost, getSE(player))), true);
        // Mastery is gained on every shot that passed the SE check, even one that misses.
        instance.addMasteryPoint(player);
    }

    private static void notifyNoSE(Player player) {
        // Always reports the Low cost as the requirement, since every power level needs at least 1
        // SE.
        player.displayClientMessage(Component.literal(
                String.format("§c[Soul Fire] §7Not enough SE! (%.0f / need %.0f)", getSE(player), SOF_LOW_COST)), true);
    }

    // ═════════════════════════════════════════════════════════════════════
    //  Knowledge of Fire — charge loop
    // ═════════════════════════════════════════════════════════════════════

    @SuppressWarnings("DataFlowIssue")
    public static void tickKoFCharge(ServerPlayer player, ManasSkillInstance instance) {
        CompoundTag pd = player.getPersistentData();
        // Progress caps at 100 steps, or 200 when mastered.
        int maxLvl = instance.isMastered(player) ? KOF_MAX_LVL_MASTERED : KOF_MAX_LVL;
        int maxPS  = maxLvl * 10;
        int ps     = pd.getInt(PD_KOF_PS);

        // Coordinates missing from the tag read as 0.
        Vec3 targetPos = new Vec3(pd.getDouble(PD_KOF_TX), pd.getDouble(PD_KOF_TY), pd.getDouble(PD_KOF_TZ));

        // Progress stops rising at the cap, but the full-charge check inside releases on the step
        // that reaches it.
        if (player.tickCount % KOF_CAST_TICK_INTERVAL == 0 && ps < maxPS) {
            ps++;
            pd.putInt(PD_KOF_PS, ps);
            // Plays a sound at each completed level, louder and higher-pitched as the level rises.
            if (ps % 10 == 0) {
                int lvl = ps / 10;
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                        TensuraSoundEvents.CAST_FIRE.get(), ABILITY_SOUND, 0.4f + lvl * 0.04f, 0.8f + lvl * 0.06f);
            }
            // Auto-release at full charge; returning skips drawing a circle for a charge that no
            // longer exists.
            if (ps >= maxPS) {
                fireKoF(pd, instance, player);
                return;
            }
        }

        // Uses the fractional level, so 25 steps gives 2.5 and a cost factor of 2.5 * 3.5 / 2 =
        // 4.375, passed on as 105 SE in the pair.
        float lvlF = ps / 10.0f;
        float costMult = lvlF * (lvlF + 1) / 2f;
        ExplosionCircle.castMagicCircle(
                KOF_BLAST_RADIUS,
                lvlF,
                21,
                targetPos,
                player,
                instance.getOrCreateTag(),
                instance, 2, Pair.of(0.0, costMult * KOF_SE_PER_LEVEL));

        // The bar shows whole levels over the cap; level 4 of 10 gives 0.4, i.e. 40%.
        if (player.tickCount % 2 == 0) {
            int lvl = ps / 10;
            float bar = (float) lvl / maxLvl;
            player.displayClientMessage(Component.literal(
                    "§c✦ Knowledge of Fire §7[" + buildChargeBar(bar) + "§7] " +
                            "§6Lv " + lvl + "§7/" + maxLvl + "  §f" + (int)(bar * 100) + "%"), true);
        }
    }

    // ═════════════════════════════════════════════════════════════════════
    //  Knowledge of Fire — release burst
    // ═════════════════════════════════════════════════════════════════════

    static void fireKoF(CompoundTag pd, ManasSkillInstance instance, Player player) {
        int ps        = pd.getInt(PD_KOF_PS);
        int maxLvl    = instance.isMastered(player) ? KOF_MAX_LVL_MASTERED : KOF_MAX_LVL;
        // Whole levels only, clamped to the cap in case progress overshot it.
        int level     = Math.min(ps / 10, maxLvl);
        double tx     = pd.getDouble(PD_KOF_TX);
        double ty     = pd.getDouble(PD_KOF_TY);
        double tz     = pd.getDouble(PD_KOF_TZ);

        // Always cancel the charge state
        pd.putBoolean(PD_KOF_ACT, false);
        pd.putInt(PD_KOF_PS, 0);

        // A release before 10 steps is refused.
        if (level < 1) {
            player.displayClientMessage(Component.literal("§c[KoF] §7Not charged enough! (need at least level 1)"), true);
            return;
        }

        if (!(player.level() instanceof ServerLevel sl)) return;

        // SE cost — decrement if low
        float lvlF      = (float) level;
        float costMult  = lvlF * (lvlF + 1) / 2f;
        double seCost   = costMult * KOF_SE_PER_LEVEL;
        double seAvail  = getSE(player);

        // When SE is short, the loop walks down from the cap and keeps the highest affordable
        // level: with 500 SE, level 6 costs 504 and level 5 costs 360, so level 5 is used.
        if (seAvail < seCost) {
            // scale down to what's affordable
            int scaledLevel = 0;
            for (int l = maxLvl; l >= 1; l--) {
                if (seAvail >= (l * (l+1) / 2.0) * KOF_SE_PER_LEVEL) { scaledLevel = l; break; }
            }
            if (scaledLevel < 1) {
                player.displayClientMessage(Component.literal(
                        "§c[KoF] §7Not enough SE! (need §f" + String.format("%.0f", seCost)
                                + "§7, have §f" + String.format("%.0f", seAvail) + "§7)"), true);
                return;
            }
            level    = scaledLevel;
            lvlF     = (float) level;
            costMult = lvlF * (lvlF + 1) / 2f;
            seCost   = costMult * KOF_SE_PER_LEVEL;
            player.displayClientMessage(Component.literal(
                    "§e[KoF] §7Reduced to Level " + level + " (insufficient SE)"), true);
        }
        // Either the full cost or the reduced one is spent here, after the level is final.
        addSE(player, -seCost);

        Vec3 targetPos = new Vec3(tx, ty, tz);

        float flameMult = (float) player.getAttributeValue(TensuraAttributes.FLAME_BOOST);
        // With level 5 and a flame boost of 1, the central blast deals 500.
        float damage = KOF_DAMAGE_PER_LEVEL * level * flameMult;

        // Size is 5 per level, reaching its maximum of 50 at level 10; higher levels grow only
        // through satellites.
        float primarySize = Math.min(5.0f * Math.min(level, 10), 50.0f);
        MagicExplosion center = new MagicExplosion(player.level(), player);
        center.setSecondaryDamage(damage);
        center.setSkill(player, instance, THE_SKILL, 2, costMult);
        center.setSize(primarySize);
        center.setPos(targetPos.add(0.0, 0.2, 0.0));
        sl.addFreshEntity(center);

        // Levels above 10 add a ring of satellite explosions
        if(level > 10) {
            int circleLvl = level - 10;

            float ringRadius = circleLvl * 5f;
            float satSize    = Math.min(circleLvl * 5f, 50f);
            // The count is capped at 12, reached at circleLvl 6.
            int   numSat     = Math.min(circleLvl * 2, 12);

            for (int i = 0; i < numSat; i++) {
                double angle = (2 * Math.PI / numSat) * i;
                Vec3 satPos  = targetPos.add(Math.cos(angle) * ringRadius, 0, Math.sin(angle) * ringRadius);
                MagicExplosion sat = new MagicExplosion(player.level(), player);
                // Satellites deal 60% damage and carry half the cost factor.
                sat.setSecondaryDamage(damage * 0.6f);
                sat.setSkill(player, instance, THE_SKILL, 2, costMult * 0.5f);
                sat.setSize(satSize);
                sat.setPos(satPos.add(0.0, 0.2, 0.0));
                sl.addFreshEntity(sat);
            }
        }

        // A level 4 release draws a circle of radius 20.
        float blastRadius = KOF_BLAST_RADIUS * level;

        ExplosionCircle.castMagicCircle(
                blastRadius,
                lvlF,
                21,
                targetPos,
                player,
                instance.getOrCreateTag(),
                instance, 2, Pair.of(0.0, seCost));

        // Audio
        player.level().playSound(null, tx, ty, tz, TensuraSoundEvents.CAST_FIRE.get(), ABILITY_SOUND, 2.5f, 0.6f);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                TensuraSoundEvents.SPIRIT_FLAME_HURT.get(), ABILITY_SOUND, 1.5f, 0.8f);

        // Self-damage proportional to level + max health scaling
        float selfPct = instance.isMastered(player) ? 0.025f : 0.05f;
        float selfDmg = player.getMaxHealth() * selfPct * (float)level;
        player.hurt(player.damageSources().magic(), selfDmg);

        // The false flag sends this summary to chat rather than the action bar.
        player.displayClientMessage(Component.literal(String.format(
                "§c[Knowledge of Fire] §6Lv %d  §eDmg: §f%.0f  §6-SE: §f%.1f  §cSelf: §f%.1f HP",
                level, damage, seCost, selfDmg)), false);

        // Cooldown: base 30s + 2.5s per level
        instance.setCoolDown(KOF_BASE_CD + level * 50, 2);
        instance.addMasteryPoint(player);
    }

    /**
     * Builds 20 bar segments and inserts a dark grey code at the filled index, so later segments
     * show as empty. A ratio of 0.5 colours 10 yellow segments. A ratio of 1 gives filled 20,
     * which no index matches, so all are green. A ratio of 0 greys every segment.
     */
    static String buildChargeBar(float ratio) {
        int filled = (int)(ratio * 20);
        String color = ratio >= 1f ? "§a" : ratio >= 0.5f ? "§e" : "§6";
        StringBuilder sb = new StringBuilder(color);
        for (int i = 0; i < 20; i++) {
            if (i == filled) sb.append("§8");
            sb.append("|");
        }
        return sb.toString();
    }
}
