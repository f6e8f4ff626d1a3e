/*
 * Runs a per-player duel against a copied clone, the "shadow", in a dedicated dimension, and
 * grants one rename to a player who wins. start builds a spaced arena, teleports the player,
 * spawns and arms the shadow, and registers a Trial in ACTIVE keyed by player UUID. tick must be
 * called every server tick for each player: it drives regeneration, the boss bar, particles and
 * castAbilities, and it ends the run through fail or win. Each of win, fail, onDeath and abort
 * removes the ACTIVE entry and discards the shadow. win also sets the persisted completion flag
 * and queues the UUID in PENDING_RENAME, which applyTrueName consumes once. All run state sits in
 * static fields held only in memory and shared by every player on the server.
 */
package com.daltario.tensura_minesura.feature.trial;

import com.daltario.tensura_minesura.network.ModNetworking;
import com.daltario.tensura_minesura.registry.dimension.ModDimensions;
import com.mojang.datafixers.util.Pair;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;
import io.github.manasmods.tensura.entity.human.CloneEntity;
import io.github.manasmods.tensura.entity.magic.beam.BeamProjectile;
import io.github.manasmods.tensura.entity.projectile.magic.AuraBulletProjectile;
import io.github.manasmods.tensura.registry.battlewill.ProjectileArts;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.entity.HumanEntityTypes;
import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;
import io.github.manasmods.tensura.registry.item.TensuraToolItems;
import io.github.manasmods.tensura.registry.magic.SpiritualMagics;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class TrueNameTrial {

    /**
     * Key of the completion boolean, stored inside the "PlayerPersisted" compound of the player's
     * persistent data.
     */
    private static final String DONE_FLAG = "MinesuraTrueNameDone";
    /**
     * Used both for the shadow's visible custom name and for the boss bar title.
     */
    public static final String SHADOW_NAME_PREFIX = "Shadow of ";
    /**
     * Added to the shadow in start, so isTrialShadow can recognise it from any entity reference.
     */
    public static final String SHADOW_TAG = "minesura_trial_shadow";
    public static boolean isTrialShadow(Entity e) {
        return e != null && e.getTags().contains(SHADOW_TAG);
    }

    /** Max fraction of shadow HP a single hit may remove. */
    public static final float MAX_HIT_FRACTION = 0.25f;
    /** Spacing between simultaneous arenas. */
    private static final int ARENA_SPACING = 512;
    /**
     * Y at which the player and the shadow are placed, and the plane where the floor dust is
     * spawned, 0.05 above it.
     */
    private static final int FLOOR_Y = 2;
    /**
     * Fraction of max health healed once every 20 ticks; with the 7777 HP pool that is 155.54 HP
     * per second.
     */
    private static final float REGEN_PER_SEC = 0.02f;

    /** Fixed shadow health pool, independent of the player's stats. */
    private static final double TRIAL_HP = 7777.0;
    /** Fixed shadow armor. */
    private static final double TRIAL_ARMOR = 50.0;
    /**
     * Builds ids in the tensura_minesura namespace; buff uses them as attribute modifier ids.
     */
    private static final ResourceLocation rl(String path) { return ResourceLocation.fromNamespaceAndPath("tensura_minesura", path); }

    /** Near-black dust drifting over the arena floor. */
    private static final DustParticleOptions BLACK_MOTE =
            new DustParticleOptions(new Vector3f(0.04f, 0.03f, 0.06f), 0.45f);

    /** Rolling arena X so simultaneous duels never overlap. */
    private static int nextArena = 0;

    /**
     * Per-duel state. The four cooldown counters are in ticks, are decremented once per tick in
     * castAbilities, and mark an ability as ready at 0 or below.
     */
    private static class Trial {
        CloneEntity shadow;
        ServerBossEvent bar;
        int arenaX;
        int arenaZ;
        int bulletCd;
        int debuffCd;
        int dashCd;
        int cannonCd;
        int cannonChannel;             // remaining ticks of the held beam
        TensuraSkillInstance cannonInstance; // shared across the held beam's ticks
        boolean engorged;              // one-time enrage at 30%
    }

    /**
     * At most one Trial per player UUID; presence here is what isInTrial reports and what start
     * refuses to duplicate.
     */
    private static final Map<UUID, Trial> ACTIVE = new HashMap<>();
    /** Players who just won and now owe a true name (cleared on use). */
    private static final Set<UUID> PENDING_RENAME = new HashSet<>();

    /** Applies the player-typed true name once the naming screen returns it. */
    public static void applyTrueName(ServerPlayer player, String name) {
        // remove returns false when the player is not pending, so a stray or repeated name does
        // nothing; because removal comes before validation, a rejected name also uses up the
        // single attempt.
        if (!PENDING_RENAME.remove(player.getUUID())) return;
        // Surrounding spaces are dropped before the length check, so "  Kael  " is stored as
        // "Kael" (4 letters).
        String clean = name.trim();
        // Cap to 10 letters server-side; reject anything longer rather than truncating silently.
        if (clean.isEmpty() || clean.length() > 10) return;
        // With no existence storage, the pending entry is already consumed and no name is applied.
        IExistence ex = TensuraStorages.getExistenceFrom(player);
        if (ex == null) return;
        // §c colours the stored name red.
        ex.setName("§c" + clean);
        // Marks the player as no longer nameable once the true name is set.
        ex.setNameable(false);
        // Flags the changed storage so the new name and nameable state are saved.
        ex.markDirty();
        player.sendSystemMessage(Component.literal("Your true name is now " + clean + ".")
                .withStyle(ChatFormatting.GOLD));
    }

    public static boolean isInTrial(Player player) {
        return ACTIVE.containsKey(player.getUUID());
    }

    public static boolean start(ServerPlayer player) {
        // A second start while a duel is running returns false with no side effects.
        if (ACTIVE.containsKey(player.getUUID())) return false;
        MinecraftServer server = player.server;
        ServerLevel trial = server.getLevel(ModDimensions.TRUE_NAME_TRIAL);
        if (trial == null) {
            player.sendSystemMessage(Component.literal("The trial dimension is not loaded.")
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        Trial t = new Trial();
        // Each trial gets its own decorated arena, spaced along X.
        t.arenaX = nextArena++ * ARENA_SPACING;
        t.arenaZ = 0;
        double px = t.arenaX + 0.5, pz = t.arenaZ + 0.5;
        // The arena is decorated before the teleport, so the player arrives on a finished floor.
        TrueNameArena.decorate(trial, t.arenaX, t.arenaZ);
        // This teleport happens before the clone is created; if creation fails below, start
        // returns false with the player already in the trial dimension and no Trial registered.
        player.teleportTo(trial, px, FLOOR_Y, pz, player.getYRot(), 0);

        // Spawn the clone as a full combatant.
        CloneEntity shadow = HumanEntityTypes.CLONE.get().create(trial);
        if (shadow == null) {
            player.sendSystemMessage(Component.literal("Could not summon your shadow.")
                    .withStyle(ChatFormatting.RED));
            return false;
        }
        // Four blocks along +Z from the player, with yaw turned by 180 degrees so the two face
        // each other.
        shadow.moveTo(px, FLOOR_Y, pz + 4.0, player.getYRot() + 180f, 0f);
        shadow.copyStatsAndSkills(player, CloneEntity.CopySkill.ALL, false);
        // Copy the player's gear, then strip the armor and arm the shadow with a scythe.
        shadow.copyEquipments(player);
        shadow.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        shadow.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        shadow.setItemSlot(EquipmentSlot.LEGS, ItemStack.EMPTY);
        shadow.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
        shadow.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(TensuraToolItems.HIHIIROKANE_SCYTHE.get()));
        shadow.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        shadow.setProfile(new ResolvableProfile(player.getGameProfile())); // the player's skin
        // Copy max aura and magicule so the shadow can cast.
        EnergyHelper.setMaxAura(shadow, EnergyHelper.getMaxAura(player));
        EnergyHelper.setMaxMagicule(shadow, EnergyHelper.getMaxMagicule(player));
        // Toggled-on Infinite Regeneration.
        TensuraSkillInstance regen = new TensuraSkillInstance(ExtraSkills.INFINITE_REGENERATION.get());
        regen.setToggled(true);
        shadow.setSkill(regen);

        // Elemental nullification.
        nullify(shadow, ResistanceSkills.EARTH_ATTACK_NULLIFICATION.get());
        nullify(shadow, ResistanceSkills.FLAME_ATTACK_NULLIFICATION.get());
        nullify(shadow, ResistanceSkills.WATER_ATTACK_NULLIFICATION.get());
        nullify(shadow, ResistanceSkills.WIND_ATTACK_NULLIFICATION.get());
        nullify(shadow, ResistanceSkills.ELECTRICITY_NULLIFICATION.get());
        nullify(shadow, ResistanceSkills.POISON_NULLIFICATION.get());
        nullify(shadow, ResistanceSkills.CORROSION_NULLIFICATION.get());
        nullify(shadow, ResistanceSkills.SPATIAL_ATTACK_NULLIFICATION.get());
        nullify(shadow, ResistanceSkills.SPIRITUAL_ATTACK_NULLIFICATION.get());
        nullify(shadow, ResistanceSkills.ABNORMAL_CONDITION_NULLIFICATION.get());
        // Resistance to the rest.
        resist(shadow, ResistanceSkills.PHYSICAL_ATTACK_RESISTANCE.get());
        resist(shadow, ResistanceSkills.MAGIC_RESISTANCE.get());
        resist(shadow, ResistanceSkills.DARKNESS_ATTACK_RESISTANCE.get());
        resist(shadow, ResistanceSkills.LIGHT_ATTACK_RESISTANCE.get());
        resist(shadow, ResistanceSkills.GRAVITY_ATTACK_RESISTANCE.get());
        resist(shadow, ResistanceSkills.HEAT_RESISTANCE.get());
        resist(shadow, ResistanceSkills.COLD_RESISTANCE.get());

        // Stats: fixed HP + armor.
        setFixed(shadow, Attributes.MAX_HEALTH, TRIAL_HP);
        setFixed(shadow, Attributes.ARMOR, TRIAL_ARMOR);
        // ADD_MULTIPLIED_TOTAL with 0.75 scales the final value by 1.75, so a copied attack of 10
        // becomes 17.5.
        buff(shadow, Attributes.ATTACK_DAMAGE, rl("trial_atk"), 0.75d, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        // A flat +1.0 knockback resistance.
        buff(shadow, Attributes.KNOCKBACK_RESISTANCE, rl("trial_kbr"), 1.0d, AttributeModifier.Operation.ADD_VALUE);
        buff(shadow, Attributes.ARMOR_TOUGHNESS, rl("trial_tough"), 8.0d, AttributeModifier.Operation.ADD_VALUE);

        // Fills magicule and aura to the maxima copied earlier, so the shadow starts able to cast.
        EnergyHelper.gainMagicule(shadow, EnergyHelper.getMaxMagicule(shadow), EnergyHelper.GainType.NORMAL);
        EnergyHelper.gainAura(shadow, EnergyHelper.getMaxAura(shadow), EnergyHelper.GainType.NORMAL);
        // Health is set after the max health change; without this the shadow would keep whatever
        // health it had before.
        shadow.setHealth(shadow.getMaxHealth());
        shadow.setCustomName(Component.literal(SHADOW_NAME_PREFIX + player.getName().getString())
                .withStyle(ChatFormatting.DARK_GRAY));
        shadow.setCustomNameVisible(true);
        // No despawn, no drops.
        shadow.setPersistenceRequired();
        shadow.addTag(SHADOW_TAG);
        // A 0 drop chance on every slot, including the scythe in the main hand.
        for (EquipmentSlot slot : EquipmentSlot.values()) shadow.setDropChance(slot, 0.0f); // nothing drops
        shadow.setTarget(player);
        // The shadow enters the world only after all of its setup is done.
        trial.addFreshEntity(shadow);
        t.shadow = shadow;

        // Progress is updated each tick from the shadow's health ratio.
        t.bar = new ServerBossEvent(Component.literal(SHADOW_NAME_PREFIX + player.getName().getString())
                .withStyle(ChatFormatting.DARK_RED), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);
        t.bar.addPlayer(player);

        // The Trial is registered only after every step that could return false has passed.
        ACTIVE.put(player.getUUID(), t);
        player.sendSystemMessage(Component.literal(
                "You stand face to face with yourself. Only one may keep the name.")
                .withStyle(ChatFormatting.DARK_RED));
        trial.playSound(null, px, FLOOR_Y, pz, SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 2.5f, 0.6f);
        // Starts the duel music on the client; win, fail and onDeath send false to stop it.
        ModNetworking.sendTrueNameMusic(player, true);
        return true;
    }

    // ------------------------------------------------------------------
    // Per-tick
    // ------------------------------------------------------------------

    public static void tick(ServerPlayer player) {
        Trial t = ACTIVE.get(player.getUUID());
        if (t == null) return;
        // Leaving the dimension is checked first, so it counts as a forfeit even when the shadow
        // died on the same tick.
        if (player.level().dimension() != ModDimensions.TRUE_NAME_TRIAL) {
            // Left the trial dimension any other way → forfeit cleanly.
            fail(player);
            return;
        }
        CloneEntity shadow = t.shadow;
        // A dead, removed or missing shadow while the player is still in the dimension ends the
        // duel as a win.
        if (shadow == null || !shadow.isAlive() || shadow.isRemoved()) {
            // Shadow died/despawned but the player stayed → they won.
            win(player);
            return;
        }

        // Presence Concealment is stripped from the player every tick of the duel.
        player.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT));
        // Re-targeting every tick keeps the player as the shadow's target.
        shadow.setTarget(player);
        // Teleport the shadow to the player if they get more than 60 blocks apart.
        if (shadow.distanceToSqr(player) > 60 * 60 && player.level() instanceof ServerLevel) {
            shadow.teleportTo(player.getX(), player.getY(), player.getZ());
        }

        // Runs once every 20 ticks. Resistance lasts 40 ticks, longer than that interval, so each
        // refresh overlaps the previous one.
        if (player.tickCount % 20 == 0) {
            if (shadow.getHealth() < shadow.getMaxHealth()) shadow.heal(shadow.getMaxHealth() * REGEN_PER_SEC);
            // Keep Resistance I on the shadow.
            shadow.addEffect(new MobEffectInstance(
                    MobEffects.DAMAGE_RESISTANCE, 40, 0, false, false, false));
        }
        // The clamp keeps the bar within 0..1 even if health exceeds max health.
        t.bar.setProgress(Mth.clamp(shadow.getHealth() / shadow.getMaxHealth(), 0f, 1f));
        if (player.level() instanceof ServerLevel asl) castAbilities(t, shadow, player, asl);

        // Black squid-ink + sculk-soul smoke curling off the shadow,
        // with dark particles swirling around the player.
        if (player.level() instanceof ServerLevel sl) {
            // Smoke on the shadow every other tick: three puffs at mid-height and one at its feet.
            if (player.tickCount % 2 == 0) {
                double cy = shadow.getY() + shadow.getBbHeight() * 0.5;
                sl.sendParticles(ParticleTypes.SQUID_INK, shadow.getX(), cy, shadow.getZ(), 4, 0.3, 0.5, 0.3, 0.01);
                sl.sendParticles(ParticleTypes.SCULK_SOUL, shadow.getX(), cy, shadow.getZ(), 2, 0.25, 0.45, 0.25, 0.015);
                sl.sendParticles(ParticleTypes.SMOKE, shadow.getX(), cy, shadow.getZ(), 3, 0.3, 0.5, 0.3, 0.01);
                sl.sendParticles(ParticleTypes.SMOKE, shadow.getX(), shadow.getY(), shadow.getZ(), 2, 0.25, 0.15, 0.25, 0.0);
            }
            if (player.tickCount % 4 == 0) { // dark swirl across the arena
                // Random offsets of ±9 blocks spread the swirl over an 18-block square centred on
                // the player.
                double ax = player.getX() + (player.getRandom().nextDouble() - 0.5) * 18;
                double az = player.getZ() + (player.getRandom().nextDouble() - 0.5) * 18;
                sl.sendParticles(ParticleTypes.PORTAL, ax, player.getY() + player.getRandom().nextDouble() * 7, az, 1, 0.1, 0.1, 0.1, 0.0);
                sl.sendParticles(ParticleTypes.ASH, ax, player.getY() + 3 + player.getRandom().nextDouble() * 5, az, 2, 2.0, 2.0, 2.0, 0.0);
            }
            if (player.tickCount % 2 == 0) { // black dust drifting on the floor plane
                for (int i = 0; i < 3; i++) {
                    // Three motes per burst, each within ±5.5 blocks of the player on the floor
                    // plane.
                    double fx = player.getX() + (player.getRandom().nextDouble() - 0.5) * 11;
                    double fz = player.getZ() + (player.getRandom().nextDouble() - 0.5) * 11;
                    sl.sendParticles(BLACK_MOTE, fx, FLOOR_Y + 0.05, fz, 1, 0.0, 0.03, 0.0, 0.01);
                }
            }
            // Ambient growl every 70 ticks, played at the shadow's position.
            if (player.tickCount % 70 == 0) {
                sl.playSound(null, shadow.getX(), shadow.getY(), shadow.getZ(),
                        SoundEvents.ENDER_DRAGON_AMBIENT, SoundSource.HOSTILE, 1.0f, 0.5f);
            }
        }
    }

    /** One ability per cooldown, gated on distance so each reads on screen. */
    private static void castAbilities(Trial t, CloneEntity shadow, ServerPlayer player, ServerLevel level) {
        // Counters drop before any check, so a cooldown of 60 set on one tick lets the ability
        // fire again exactly 60 ticks later.
        if (t.bulletCd > 0) t.bulletCd--;
        if (t.debuffCd > 0) t.debuffCd--;
        if (t.dashCd > 0) t.dashCd--;
        if (t.cannonCd > 0) t.cannonCd--;

        double distSqr = shadow.distanceToSqr(player);
        // Read after the 1.75× modifier, so bullets and beam scale from the buffed attack.
        float atk = (float) shadow.getAttributeValue(Attributes.ATTACK_DAMAGE);
        shadow.getLookControl().setLookAt(player, 30f, 30f);

        // Enrage: once below 30% HP, engorge and cycle abilities faster
        // for the rest of the fight.
        if (!t.engorged && shadow.getHealth() < shadow.getMaxHealth() * 0.30f) {
            // 99999 ticks at amplifier 1 (level II), enough to last the whole fight.
            shadow.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.ENGORGEMENT), 99999, 1, false, true, true));
            t.engorged = true;
            level.sendParticles(ParticleTypes.SCULK_SOUL, shadow.getX(), shadow.getY() + 1, shadow.getZ(), 40, 0.6, 1.0, 0.6, 0.05);
            level.playSound(null, shadow.blockPosition(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 2.5f, 0.4f);
            player.sendSystemMessage(Component.literal("Your shadow swells with power!").withStyle(ChatFormatting.DARK_RED));
        }
        boolean enraged = t.engorged;
        // Halves every cooldown once enraged: cannon 220→110, bullets 60→30, dash 70→35, debuff
        // 180→90 ticks.
        int haste = enraged ? 2 : 1; // cooldown divisor once enraged

        // Held Darkness Cannon beam: re-aim and damage along it every tick.
        if (t.cannonChannel > 0) {
            // heldTicks runs 0 to 17: the first held tick has a channel of 18 (18-18=0) and the
            // last has 1 (18-1=17).
            fireDarknessCannon(shadow, player, atk, t.cannonInstance, 18 - t.cannonChannel);
            t.cannonChannel--;
            return; // committed — no other cast while the beam is held
        }

        // Cast only beyond 4 blocks; the early return means nothing else fires on this tick, and
        // the beam starts on the next one.
        if (t.cannonCd <= 0 && distSqr > 4 * 4) {
            // Darkness Cannon beam cast: start holding the beam from next tick.
            t.cannonChannel = 18;
            t.cannonCd = 220 / haste;
            t.cannonInstance = new TensuraSkillInstance(SpiritualMagics.DARKNESS_CANNON.get());
            level.playSound(null, shadow.blockPosition(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 1.2f, 0.7f);
            return;
        } else if (t.bulletCd <= 0 && distSqr > 3 * 3) {
            // Half of attack per bullet; 6 bullets, or 9 once enraged.
            spawnAuraBullets(level, shadow, player, atk * 0.5f, enraged ? 9 : 6);
            t.bulletCd = 60 / haste;
        }
        // Dash is independent of the bullet branch, so both can fire on one tick; it needs a
        // distance between 4 and 30 blocks.
        if (t.dashCd <= 0 && distSqr > 4 * 4 && distSqr < 30 * 30) {
            dash(shadow, player, level);
            t.dashCd = 70 / haste;
        }
        // Within 8 blocks: Weakness and Slowness for 100 ticks (5 s), Wither for 60 ticks (3 s).
        if (t.debuffCd <= 0 && distSqr < 8 * 8) {
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 0, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 0, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.WITHER, 60, 0, false, true));
            level.playSound(null, shadow.getX(), shadow.getY(), shadow.getZ(),
                    SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 0.5f, 1.4f);
            t.debuffCd = 180 / haste;
        }
    }

    /** One tick of the held Darkness Cannon beam, aimed at the player's eyes. */
    private static void fireDarknessCannon(CloneEntity shadow, ServerPlayer player,
                                           float atk, TensuraSkillInstance instance, int heldTicks) {
        // Re-aims on every held tick, so the beam follows a moving player.
        shadow.lookAt(EntityAnchorArgument.Anchor.EYES, player.getEyePosition());
        // Damage is 0.6× attack per tick, and the same instance is passed on every tick of one
        // held beam.
        BeamProjectile.spawnLastingBeam(
                MiscEntityTypes.DARKNESS_CANNON.get(), atk * 0.6f, 1.4f, 45f, shadow, instance, 0,
                Pair.of(0.0, 0.0), Pair.of(0.0, 0.0), heldTicks);
    }

    private static void dash(CloneEntity shadow, ServerPlayer player, ServerLevel level) {
        // Dash only runs beyond 4 blocks, so this vector is never zero; its Y part is discarded
        // and replaced with a fixed 0.35 hop.
        Vec3 dir = player.position().subtract(shadow.position()).normalize();
        shadow.setDeltaMovement(dir.x * 1.4, 0.35, dir.z * 1.4);
        shadow.hurtMarked = true; // push the velocity to clients
        level.sendParticles(ParticleTypes.SQUID_INK, shadow.getX(), shadow.getY() + 1, shadow.getZ(),
                12, 0.3, 0.5, 0.3, 0.05);
        level.playSound(null, shadow.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 0.8f, 0.6f);
    }

    /** Fan of dark aura bullets aimed at the player's eyes. */
    private static void spawnAuraBullets(ServerLevel level, CloneEntity shadow, ServerPlayer player,
                                         float dmg, int count) {
        // Eye-to-eye direction, so the fan is aimed at the player's head height.
        Vec3 base = player.getEyePosition().subtract(shadow.getEyePosition()).normalize();
        for (int i = 0; i < count; i++) {
            AuraBulletProjectile b = new AuraBulletProjectile(level, shadow);
            b.setSpeed(1.8f);
            b.setSize(0.9f);
            b.setDamage(dmg);
            b.setNoGravity(true);
            b.setLife(60);
            b.setColor(0x550010);
            b.setSkill(new TensuraSkillInstance(ProjectileArts.ELEPHANT_STAMPEDE.get()));
            // Each component is jittered by up to ±0.15 and then renormalised, which spreads the
            // bullets into a cone around the base direction.
            Vec3 dir = base.add((shadow.getRandom().nextDouble() - 0.5) * 0.3,
                    (shadow.getRandom().nextDouble() - 0.5) * 0.3,
                    (shadow.getRandom().nextDouble() - 0.5) * 0.3).normalize();
            // Bullets spawn at the shadow's eye height.
            b.setPos(shadow.getX(), shadow.getEyeY(), shadow.getZ());
            b.shootFromRot(dir);
            level.addFreshEntity(b);
        }
    }

    // ------------------------------------------------------------------
    // End states
    // ------------------------------------------------------------------

    /** Clear all modifiers of a stat and set its base value. */
    private static void setFixed(CloneEntity shadow, Holder<Attribute> attr, double value) {
        // If the entity lacks the attribute, nothing is changed.
        AttributeInstance in = shadow.getAttribute(attr);
        if (in == null) return;
        in.removeModifiers();
        in.setBaseValue(value);
    }

    /** Shadow fell → the player wins and may speak their true name. */
    public static void win(ServerPlayer player) {
        // Only cleanup depends on t; the rewards and messages below run whether or not an entry
        // existed.
        Trial t = ACTIVE.remove(player.getUUID());
        if (t != null) cleanup(t);
        ModNetworking.sendTrueNameMusic(player, false);
        // Triples the player's maximum EP.
        EnergyHelper.multiplyMaxEP(player, 3.0);
        // The completion flag is set before the rename prompt, so it holds even if no name is ever
        // sent.
        setDone(player);
        sendToSpawn(player);
        player.playNotifySound(SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 1.0f, 0.7f);
        player.sendSystemMessage(Component.literal(
                "You have overcome your shadow. Your true name is yours to claim.")
                .withStyle(ChatFormatting.GOLD));
        // Must be queued before the screen opens, because applyTrueName ignores players who are
        // not pending.
        PENDING_RENAME.add(player.getUUID());
        ModNetworking.sendTrueNameOpen(player); // client opens the rename screen
    }

    /** Trial forfeited: clean up and send the player back if still in the trial dimension. */
    public static void fail(ServerPlayer player) {
        Trial t = ACTIVE.remove(player.getUUID());
        if (t != null) cleanup(t);
        ModNetworking.sendTrueNameMusic(player, false);
        // When tick triggered the forfeit, the player is already elsewhere and is not moved.
        if (player.level().dimension() == ModDimensions.TRUE_NAME_TRIAL) sendToSpawn(player);
        player.sendSystemMessage(Component.literal(
                "The shadow remains. Your name slips away... for now.")
                .withStyle(ChatFormatting.DARK_RED));
    }

    /** Player died during the trial: clean up, no name this time. */
    public static void onDeath(ServerPlayer player) {
        Trial t = ACTIVE.remove(player.getUUID());
        // Unlike fail, it returns silently when no duel was active.
        if (t == null) return;
        cleanup(t);
        ModNetworking.sendTrueNameMusic(player, false);
        player.sendSystemMessage(Component.literal(
                "The shadow remains. Your name slips away... for now.")
                .withStyle(ChatFormatting.DARK_RED));
        // No teleport here.
    }

    /** Drop the run without setting the completion flag. */
    public static void abort(ServerPlayer player) {
        // Silent: sends no message and does not stop the music.
        Trial t = ACTIVE.remove(player.getUUID());
        if (t != null) cleanup(t);
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    /** Give a plain (untoggled) resistance skill instance. */
    private static void resist(CloneEntity shadow, ManasSkill skill) {
        // Compare nullify, which toggles its instance on.
        shadow.setSkill(new TensuraSkillInstance(skill));
    }

    /** Give a toggled-on nullification skill instance. */
    private static void nullify(CloneEntity shadow, ManasSkill skill) {
        TensuraSkillInstance inst = new TensuraSkillInstance(skill);
        inst.setToggled(true);
        shadow.setSkill(inst);
    }

    private static void buff(CloneEntity shadow, Holder<Attribute> attr, ResourceLocation id, double value, AttributeModifier.Operation op) {
        AttributeInstance in = shadow.getAttribute(attr);
        // Uses a fixed id, so applying the same buff again replaces the modifier instead of
        // stacking it.
        if (in != null) in.addOrReplacePermanentModifier(new AttributeModifier(id, value, op));
    }

    private static void cleanup(Trial t) {
        // discard removes the shadow without a death, and the boss bar is detached from all
        // viewers.
        if (t.shadow != null) t.shadow.discard();
        if (t.bar != null) t.bar.removeAllPlayers();
    }

    /** Send the player back to the overworld shared spawn. */
    private static void sendToSpawn(ServerPlayer player) {
        MinecraftServer server = player.server;
        ServerLevel ow = server.overworld();
        // Adding 0.5 on X and Z centres the player on the shared spawn block.
        BlockPos spawn = ow.getSharedSpawnPos();
        player.teleportTo(ow, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, player.getYRot(), 0f);
    }

    /** Send a player back to overworld spawn WITHOUT marking the trial done —
     *  lets them try again. */
    public static void bootToSpawn(ServerPlayer player) {
        // Does not touch ACTIVE; if a duel is running, the next tick sees the player outside the
        // trial dimension and calls fail.
        sendToSpawn(player);
    }

    // ------------------------------------------------------------------
    // Completion flag (stored in the player's persisted data)
    // ------------------------------------------------------------------

    public static boolean hasDone(Player p) {
        // A missing compound or key reads as false, so players who never finished report not done.
        return p.getPersistentData().getCompound("PlayerPersisted").getBoolean(DONE_FLAG);
    }

    public static void setDone(Player p) {
        CompoundTag root = p.getPersistentData();
        // getCompound can return a new empty tag that is not yet attached to root, so it is put
        // back below to make the flag stick.
        CompoundTag sub = root.getCompound("PlayerPersisted");
        sub.putBoolean(DONE_FLAG, true);
        root.put("PlayerPersisted", sub);
    }

    public static void clearDone(Player p) {
        CompoundTag root = p.getPersistentData();
        CompoundTag sub = root.getCompound("PlayerPersisted");
        // Same read-modify-put pattern as setDone; removing an absent key changes nothing.
        sub.remove(DONE_FLAG);
        root.put("PlayerPersisted", sub);
    }
}
