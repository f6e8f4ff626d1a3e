/*
 * Runs a skill with three modes. onTick adds or removes the toggle passives, and onPressed records
 * the chosen mode. A key press in mode 0 opens a menu of hijackable skills, and in mode 2 it runs
 * the Code Home teleport. Mode 1 works inside onDamageEntity as an extra strike on melee hits.
 * While the skill sits in a slot, both damage hooks double the damage amount, and onTakenDamage
 * can schedule a panic teleport. The instance tag holds the mirrored mode and the Code Home return
 * point, the entity's persistent data holds the last panic tick, and a thread-local flag blocks
 * re-entrant strikes.
 */
package com.daltario.tensura_minesura.ability.skill.unique.playerexe;

import com.daltario.tensura_minesura.ability.skill.unique.BaseUniqueSkill;
import com.daltario.tensura_minesura.registry.dimension.ModDimensions;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.subclass.IAbilityCreator;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.storage.ability.IAbility;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Player.exe — three modes: Code Hijack, Code Disintegrate and Code Home.
 * While in a slot it doubles both outgoing and incoming damage; toggling it
 * grants regeneration and speed bonuses.
 */
public class PlayerExeSkill extends BaseUniqueSkill implements IAbilityCreator {

    // ────────────────────────── State keys ──────────────────────────
    private static final String TAG_ACTIVE_MODE = "ActiveMode";
    /**
     * codeHome writes these four keys when the player enters Code Home and reads them on the way
     * out; only the presence of the dimension key is checked before they are read.
     */
    private static final String TAG_RETURN_DIM = "CodeHomeReturnDim";
    private static final String TAG_RETURN_X = "CodeHomeReturnX";
    private static final String TAG_RETURN_Y = "CodeHomeReturnY";
    private static final String TAG_RETURN_Z = "CodeHomeReturnZ";

    /** Tick of last panic teleport. */
    private static final String PD_PANIC_TP_TICK = "PlayerExePanicTeleportTick";

    // ────────────────────────── Static constants ──────────────────────────
    private static ResourceLocation rl(String path) {
        // Every ID built here uses the tensura_minesura namespace, the same namespace openHijack
        // uses to filter registry skills.
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", path);
    }
    /**
     * Fixed modifier IDs let setAttr see that the bonus is already applied and let removeAttr
     * remove exactly this skill's modifier.
     */
    private static final ResourceLocation ATKSPEED_ID  = rl("playerexe_thought_atkspeed");
    private static final ResourceLocation MOVESPEED_ID = rl("playerexe_thought_movespeed");

    /** Skill IDs excluded from Code Hijack. */
    private static final Set<String> HIJACK_EXCLUDED = Set.of(
            "blessed_one", "ace_in_the_hole", "divine_forge", "cryofulgur",
            "greedy_saint", "heavens_fool", "linceul_blanc", "little_hero",
            "lord_of_shadow", "mask_of_the_weaver", "master_artisan", "nephilim",
            "rivers_debt", "seraphim", "star_detective", "the_boundless_armory",
            "will_of_stars"
    );

    /** Code Hijack cooldown in ticks (60 s). */
    private static final int HIJACK_CD = 1200;
    /** Code Home cooldown in ticks (1 s). */
    private static final int HOME_CD = 20;
    /** Code Disintegrate: bonus holy + light damage per hit. */
    private static final float DISINTEGRATE_HOLY = 250f;
    /**
     * Both bases get the same mastered bonus, so an unmastered strike adds 250 + 250 = 500 damage
     * and a mastered one adds 750 + 750 = 1500.
     */
    private static final float DISINTEGRATE_LIGHT = 250f;
    /** Extra holy + light damage when skill is Mastered. */
    private static final float DISINTEGRATE_MASTERED_BONUS = 500f;
    /** Code Disintegrate: cooldown in ticks. */
    private static final int DISINTEGRATE_CD = 15;
    /** Panic ability — HP fraction threshold and per-entity teleport cooldown. */
    private static final float PANIC_HP_FRACTION = 0.15f;
    /**
     * Compared against level game time, so 100 ticks is 5 seconds at 20 ticks per second.
     */
    private static final int PANIC_COOLDOWN_TICKS = 100;
    /** Code Home border size. */
    private static final double HOME_BORDER_SIZE = 500.0;

    /** Guard: re-entrant Disintegrate hits are absorbed (prevents loop from inner hurt() call). */
    private static final ThreadLocal<Boolean> DISINTEGRATE_ACTIVE = ThreadLocal.withInitial(() -> false);

    // ────────────────────────── Mode registration ──────────────────────────
    @Override
    public int getModes(ManasSkillInstance instance) {
        // Indices 0 to 2 match the cases in getModeId and the mode numbers that onPressed and
        // activeModeIs compare against.
        return 3;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case 0 -> "player_exe.code_hijack";
            case 1 -> "player_exe.code_disintegrate";
            case 2 -> "player_exe.code_home";
            // Any index outside 0 to 2 maps to "default".
            default -> "default";
        };
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity living) {
        return true;
    }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        // Returning true keeps onTick running while the skill is untoggled, which is what lets its
        // else branch strip the passives.
        return true;
    }

    // No aura or magicule cost.
    @Override public double getAuraCost(LivingEntity e, ManasSkillInstance i, int mode) { return 0; }
    @Override public double getMagiculeCost(LivingEntity e, ManasSkillInstance i, int mode) { return 0; }

    // ────────────────────────── Passive (only while Toggled) ──────────────────────────
    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        // Effects and modifiers change only on the server; client ticks stop here.
        if (entity.level().isClientSide) return;

        if (instance.isToggled()) {
            // Mastery is read once per tick and decides both the Regeneration amplifier (3 or 4)
            // and whether Strength is given.
            boolean mastered = instance.isMastered(entity);

            // Regeneration IV always; Regeneration V at Mastered.
            entity.addEffect(new MobEffectInstance(MobEffects.REGENERATION, -1, mastered ? 4 : 3, false, false, true));

            // +30% attack speed.
            setAttr(entity, Attributes.ATTACK_SPEED, ATKSPEED_ID, 0.30,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE);

            // +20% move speed.
            setAttr(entity, Attributes.MOVEMENT_SPEED, MOVESPEED_ID, 0.20,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE);

            // Passive Strength III: only applied when skill is Mastered.
            if (mastered) {
                entity.addEffect(new MobEffectInstance(
                        MobEffects.DAMAGE_BOOST, -1, 2, false, false, true));
            } else {
                // A toggled but unmastered skill removes any infinite Strength, so losing mastery
                // drops the effect on the next tick.
                removeInfiniteEffect(entity, MobEffects.DAMAGE_BOOST);
            }
        } else {
            // Repeats onToggleOff's cleanup on every untoggled tick.
            removeInfiniteEffect(entity, MobEffects.REGENERATION);
            removeInfiniteEffect(entity, MobEffects.DAMAGE_BOOST);
            removeAttr(entity, Attributes.ATTACK_SPEED, ATKSPEED_ID);
            removeAttr(entity, Attributes.MOVEMENT_SPEED, MOVESPEED_ID);
        }

        // Track whether the skill is currently slotted.
        if (!isInSlot(entity)) {
            // Slot tracking runs on every server tick whatever the toggle state, after the toggle
            // passives have been updated.
            clearPassivesOnUnslot(instance, entity);
        } else {
            markPassivesApplied(instance);
        }
    }

    @Override
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1f, 1.6f);
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        // Remove the toggle passives right away instead of waiting for the next tick.
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1f, 0.8f);
        // Same four removals as onTick's untoggled branch, so the bonuses end on the toggle itself
        // rather than one tick later.
        removeInfiniteEffect(entity, MobEffects.REGENERATION);
        removeInfiniteEffect(entity, MobEffects.DAMAGE_BOOST);
        removeAttr(entity, Attributes.ATTACK_SPEED, ATKSPEED_ID);
        removeAttr(entity, Attributes.MOVEMENT_SPEED, MOVESPEED_ID);
    }

    @Override
    protected void clearOwnerPassives(ManasSkillInstance instance, LivingEntity entity) {
        // Nothing extra to clear.
    }

    // ────────────────────────── Key input ──────────────────────────
    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide) return;
        // Mirrors the pressed mode onto the tag so that activeModeIs has a fallback when no
        // ability slot holds this skill.
        instance.getOrCreateTag().putInt(TAG_ACTIVE_MODE, mode);
        instance.markDirty();
        if (mode == 0) openHijack(instance, entity);
        else if (mode == 2) codeHome(instance, entity);
        // Mode 1 (disintegrate) is attack-triggered, no open on key press.
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // The base class picks the next mode; the result is mirrored to the tag the same way as in
        // onPressed.
        int next = super.nextMode(entity, instance, mode, reverse);
        instance.getOrCreateTag().putInt(TAG_ACTIVE_MODE, next);
        instance.markDirty();
        return next;
    }

    // ────────────────────────── Mode gate ──────────────────────────
    /**
     * Reads the mode from the ability slot holding this skill; if none is found,
     * falls back to the mode mirrored onto the instance tag in onPressed / nextMode.
     */
    private boolean activeModeIs(ManasSkillInstance instance, LivingEntity owner, int mode) {
        IAbility ability = TensuraStorages.getAbilityFrom(owner);
        // The first slot whose skill is this exact object decides the answer, even when that
        // slot's mode differs from the one asked about.
        for (AbilitySlot slot : ability.getAbilitySlots()) {
            if (slot.getSkill() == this) return slot.getMode() == mode;
        }
        // getInt returns 0 for a key that was never written, so with no slot and no earlier press
        // the skill counts as being in mode 0.
        return instance.getOrCreateTag().getInt(TAG_ACTIVE_MODE) == mode;
    }

    // ════════════════════════════════════════════════════════════════════════
    // MODE 0 — CODE HIJACK
    // ════════════════════════════════════════════════════════════════════════

    private void openHijack(ManasSkillInstance instance, LivingEntity entity) {
        if (!(entity instanceof ServerPlayer player)) return;
        // This method only reads cooldown index 0; it sets no cooldown itself.
        if (instance.onCoolDown(0)) return;

        List<ResourceLocation> pool = new ArrayList<>();
        // Builds the pool of choices. For example, a unique skill registered as
        // tensura_minesura:nephilim is skipped by the exclusion set, while a unique skill from
        // another namespace is skipped at the namespace check.
        for (ManasSkill s : SkillAPI.getSkillRegistry()) {
            if (!(s instanceof Skill ts)) continue;
            if (ts.getType() != Skill.SkillType.UNIQUE) continue;
            var id = s.getRegistryName();
            if (id == null) continue;
            if (!id.getNamespace().equals("tensura_minesura")) continue;
            // Player.exe never offers itself.
            if (id.getPath().equals("player_exe")) continue;
            if (HIJACK_EXCLUDED.contains(id.getPath())) continue;
            pool.add(id);
        }
        // With an empty pool there is no sound, no particles and no menu.
        if (pool.isEmpty()) return;

        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 0.8f, 1.4f);
        if (player.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.PORTAL, player.getX(), player.getY() + 1, player.getZ(),
                    30, 0.4, 0.6, 0.4, 0.1);
        }

        // The menu opens with mode 0 and the filtered pool as its only choices.
        openSkillCreationMenu(instance, player, 0, pool);
    }

    /**
     * Hijack uses the same 1200 ticks both as its creation cooldown here and as the created-skill
     * timer below.
     */
    @Override
    public int getCreationCooldown(ManasSkillInstance instance, Player player) { return HIJACK_CD; }

    @Override
    public int getCreatedSkillTimer(ManasSkillInstance instance, Player player) { return HIJACK_CD; }

    @Override
    public void onGainingCreatingMastery(ManasSkillInstance instance, Player player) {
        // Each creation-mastery gain adds one mastery point to Player.exe.
        instance.addMasteryPoint(player);
    }

    @Override
    public void onCreateAbility(ManasSkillInstance instance, Player player, ManasSkillInstance chosen) {
        player.displayClientMessage(
                Component.literal("§d[Player.exe] §7Hijacked: ").append(chosen.getSkill().getName()), false);
    }

    @Override
    public boolean allowToCreateDuplicateAbility(ManasSkillInstance instance, Player player, ManasSkill skill) {
        // Returning true allows a duplicate ability to be created for any chosen skill.
        return true;
    }

    // ════════════════════════════════════════════════════════════════════════
    // MODE 1 — CODE DISINTEGRATE (on-hit passive)
    // ════════════════════════════════════════════════════════════════════════

    /**
     * On a player melee hit while Player.exe holds mode 1, deals 250 holy + 250 light
     * damage with the target's invulnerableTime briefly cleared, plus 500 of each
     * when the skill is Mastered.
     */
    @Override
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner,
                                  net.minecraft.world.entity.LivingEntity target,
                                  DamageSource source, Changeable<Float> amount) {
        // Always absorb re-entrant hits so the inner hurt() calls don't loop.
        if (DISINTEGRATE_ACTIVE.get()) return true;
        // On the client the hook returns without changing the amount.
        if (owner.level().isClientSide) return true;

        // In-slot passive: doubles outgoing damage (regardless of mode / Toggled).
        if (isInSlot(owner)) {
            // The doubling comes before the mode checks, so it applies in every mode. Example: a
            // 6-damage hit becomes 12.
            amount.set(amount.get() * 2f);
        }

        if (!activeModeIs(instance, owner, 1)) return true;
        // activeModeIs may have answered from the tag fallback; this second slot check stops the
        // strike when no slot holds the skill.
        if (!isInSlot(owner)) return true;
        // Only fire on melee (player-source), not on projectiles from arrows etc.
        if (!source.is(DamageTypes.PLAYER_ATTACK)) return true;

        // 15-tick cooldown.
        if (instance.onCoolDown(1)) return true;

        // Base 250; +500 each when Mastered.
        boolean mastered = instance.isMastered(owner);
        // Unmastered: 250 + 0 = 250. Mastered: 250 + 500 = 750. The light value is computed the
        // same way.
        float holyDmg  = DISINTEGRATE_HOLY  + (mastered ? DISINTEGRATE_MASTERED_BONUS : 0f);
        float lightDmg = DISINTEGRATE_LIGHT + (mastered ? DISINTEGRATE_MASTERED_BONUS : 0f);

        // The flag is set before the inner hurt() calls, so a hook re-entered on this thread
        // returns at the first check. The finally block resets it even if hurt() throws.
        DISINTEGRATE_ACTIVE.set(true);
        try {
            // Holy pass.
            DamageSource holySrc = createSource(instance, owner, TensuraDamageTypes.HOLY_DAMAGE, 1);
            // Clears the target's invulnerability frames so the recent melee hit does not absorb
            // this extra damage, then restores the saved value after the hit.
            int inv = target.invulnerableTime; target.invulnerableTime = 0;
            target.hurt(holySrc, holyDmg);
            target.invulnerableTime = inv;

            // Light pass.
            DamageSource lightSrc = createSource(instance, owner, TensuraDamageTypes.HOLY_DAMAGE, 1);
            ((TensuraDamageSource) lightSrc).tensura$setElement(Element.LIGHT);
            // The light source is built from the same HOLY_DAMAGE type; only its element is
            // changed to LIGHT.
            inv = target.invulnerableTime; target.invulnerableTime = 0;
            target.hurt(lightSrc, lightDmg);
            target.invulnerableTime = inv;

            if (owner.level() instanceof ServerLevel sl) {
                // Mastery doubles the particle counts: 12 to 24 end-rod particles and 6 to 12
                // flames.
                sl.sendParticles(ParticleTypes.END_ROD, target.getX(),
                        target.getY() + target.getBbHeight() * 0.5, target.getZ(),
                        mastered ? 24 : 12, 0.35, 0.5, 0.35, 0.08);
                sl.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, target.getX(),
                        target.getY() + target.getBbHeight() * 0.5, target.getZ(),
                        mastered ? 12 : 6, 0.3, 0.4, 0.3, 0.04);
                sl.playSound(null, target.getX(), target.getY(), target.getZ(),
                        SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, mastered ? 1.2f : 0.8f, 1.6f);
            }
            // Each completed strike adds one mastery point.
            instance.addMasteryPoint(owner);
        } finally {
            DISINTEGRATE_ACTIVE.set(false);
        }

        // Cooldown index 1 is set only after a strike has run; every earlier return leaves it
        // untouched.
        instance.setCoolDown(DISINTEGRATE_CD, 1);
        return true;
    }

    @Override
    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity entity,
                                 DamageSource source, Changeable<Float> amount) {
        if (entity.level().isClientSide) return true;
        // Outside a slot there is neither doubling nor a panic check.
        if (!isInSlot(entity)) return true;

        // Passive: doubles incoming damage. Applies to every damage source.
        amount.set(amount.get() * 2f);

        // Panic teleport when the doubled hit leaves the entity alive at or below 15% health.
        float resultingHp = entity.getHealth() - amount.get();
        // Example: max 20 HP puts the threshold at 3. At 10 HP a 4-damage hit doubles to 8,
        // leaving 2, which triggers the teleport; a hit that would leave 0 or less does not.
        float maxHp = entity.getMaxHealth();
        if (resultingHp > 0f && resultingHp <= maxHp * PANIC_HP_FRACTION) {
            CompoundTag pd = entity.getPersistentData();
            long now = entity.level().getGameTime();
            // getLong returns 0 when the key is missing, so the first panic passes once game time
            // reaches 100.
            long last = pd.getLong(PD_PANIC_TP_TICK);
            // Example: a last panic at tick 1000 blocks any new one until tick 1100.
            if (now - last >= PANIC_COOLDOWN_TICKS) {
                pd.putLong(PD_PANIC_TP_TICK, now);
                // Defer the teleport until after the current damage handling.
                if (entity.level() instanceof ServerLevel level) {
                    MinecraftServer server = level.getServer();
                    // server.execute queues the teleport as a task on the server thread instead of
                    // running it inside this damage hook.
                    server.execute(() -> panicTeleport(level, entity));
                }
            }
        }
        return true;
    }

    /**
     * Teleport {@code entity} up to ±1000 blocks (XZ) away, onto the surface.
     */
    private void panicTeleport(ServerLevel level, LivingEntity entity) {
        // Only players are moved. The alive check matters because the teleport runs after the
        // damage has been applied.
        if (!(entity instanceof ServerPlayer player)) return;
        if (!player.isAlive()) return;
        RandomSource rng = player.getRandom();
        // nextDouble is in [0, 1), so the offset falls in [-1000, 1000); for example, 0.8 gives
        // +600.
        double dx = (rng.nextDouble() - 0.5) * 2000.0;
        double dz = (rng.nextDouble() - 0.5) * 2000.0;
        double tx = player.getX() + dx;
        double tz = player.getZ() + dz;
        // Surface height at the target column, plus one (its chunk loaded first: an unloaded column reads as empty).
        level.getBlockState(new BlockPos((int) tx, level.getMinBuildHeight(), (int) tz));
        // The heightmap gives the first free Y above the highest motion-blocking block, so ty is
        // one above that and ty - 2 is the top block itself. For example, a top block at 63 gives
        // a heightmap of 64, ty 65, and a check of y 63. The (int) casts truncate toward zero, so
        // x = -3.7 picks column -3.
        int ty = level.getHeight(Heightmap.Types.MOTION_BLOCKING,
                (int) tx, (int) tz) + 1;
        // Skip when the column has no ground or the dimension has a roof.
        if (level.dimensionType().hasCeiling()
                || level.getBlockState(new BlockPos((int) tx, ty - 2, (int) tz)).isAir()) return;

        level.sendParticles(ParticleTypes.REVERSE_PORTAL,
                player.getX(), player.getY() + 1, player.getZ(), 40, 0.5, 0.8, 0.5, 0.15);

        // Keeps the player's current yaw and pitch.
        player.teleportTo(level, tx, ty, tz, player.getYRot(), player.getXRot());

        player.displayClientMessage(
                Component.literal("§d[Player.exe] §7FATAL EXCEPTION caught. Relocating process..."), true);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1f, 0.7f);
        level.sendParticles(ParticleTypes.PORTAL,
                player.getX(), player.getY() + 1, player.getZ(), 40, 0.5, 0.8, 0.5, 0.15);
    }

    // ════════════════════════════════════════════════════════════════════════
    // MODE 2 — CODE HOME
    // ════════════════════════════════════════════════════════════════════════

    private void codeHome(ManasSkillInstance instance, LivingEntity entity) {
        if (!(entity instanceof ServerPlayer player)) return;
        // Cooldown index 2 belongs to Code Home.
        if (instance.onCoolDown(2)) return;

        MinecraftServer server = player.server;
        // The player's current dimension picks the direction: inside Code Home the skill returns,
        // anywhere else it enters.
        if (player.level().dimension() == ModDimensions.CODE_HOME) {
            CompoundTag tag = instance.getOrCreateTag();
            // Without a stored return point, nothing moves and no cooldown is set.
            if (!tag.contains(TAG_RETURN_DIM)) {
                player.displayClientMessage(
                        Component.literal("§d[Player.exe] §7No return point saved."), true);
                return;
            }
            ResourceKey<Level> dimKey = ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.parse(tag.getString(TAG_RETURN_DIM)));
            ServerLevel dest = server.getLevel(dimKey);
            // If the saved dimension no longer resolves, the player is sent to the overworld at
            // the saved coordinates.
            if (dest == null) dest = server.overworld();
            teleportFx(player.level(), player);
            // The return point stays in the tag after use; the next entry overwrites it.
            player.teleportTo(dest,
                    tag.getDouble(TAG_RETURN_X), tag.getDouble(TAG_RETURN_Y), tag.getDouble(TAG_RETURN_Z),
                    player.getYRot(), player.getXRot());
            teleportFx(dest, player);
        } else {
            ServerLevel dest = server.getLevel(ModDimensions.CODE_HOME);
            // A missing Code Home level ends the call before anything is stored or moved.
            if (dest == null) return;
            // The border is reset on every entry to a 500-block square centred on 0,0, around the
            // arrival point.
            dest.getWorldBorder().setCenter(0.0, 0.0);
            dest.getWorldBorder().setSize(HOME_BORDER_SIZE);

            CompoundTag tag = instance.getOrCreateTag();
            // The dimension is stored as its resource-location string and parsed back into a key
            // on return.
            tag.putString(TAG_RETURN_DIM, player.level().dimension().location().toString());
            tag.putDouble(TAG_RETURN_X, player.getX());
            tag.putDouble(TAG_RETURN_Y, player.getY());
            tag.putDouble(TAG_RETURN_Z, player.getZ());
            instance.markDirty();

            var origin = player.level();
            // Other players whose boxes meet the owner's box grown by 3 blocks are carried along;
            // the owner is left out by the filter.
            var nearby = origin.getEntitiesOfClass(ServerPlayer.class,
                    player.getBoundingBox().inflate(3.0), p -> p != player);
            for (var sp : nearby) {
                teleportFx(origin, sp);
                // Carried players land at the same point, and no return point is recorded for
                // them.
                sp.teleportTo(dest, 0.5, 1, 0.5, sp.getYRot(), sp.getXRot());
                teleportFx(dest, sp);
            }
            teleportFx(origin, player);
            // The owner moves last, after the nearby list has been collected from the origin
            // level.
            player.teleportTo(dest, 0.5, 1, 0.5, player.getYRot(), player.getXRot());
            teleportFx(dest, player);
        }
        // Both successful branches set the 20-tick cooldown; the early returns above skip it.
        instance.setCoolDown(HOME_CD, 2);
    }

    private void teleportFx(Level level, LivingEntity entity) {
        // Plays the teleport sound at the entity's position in the given level; callers use it
        // before and after each teleport so both ends get effects.
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.9f, 1.1f);
        if (level instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.PORTAL, entity.getX(), entity.getY() + 1, entity.getZ(),
                    35, 0.4, 0.7, 0.4, 0.12);
        }
    }

    // ════════════════════════ shared helpers ════════════════════════

    private void setAttr(LivingEntity e, Holder<Attribute> attr,
                         ResourceLocation id, double val, AttributeModifier.Operation op) {
        AttributeInstance inst = e.getAttribute(attr);
        if (inst == null) return;
        // An existing modifier is left alone, so calling this every tick adds it only once. A
        // changed value takes effect only after removeAttr has run.
        if (inst.getModifier(id) != null) return;
        // ADD_MULTIPLIED_BASE scales the base value: a base attack speed of 4 with 0.30 gains 1.2.
        inst.addOrReplacePermanentModifier(new AttributeModifier(id, val, op));
    }

    private void removeAttr(LivingEntity e, Holder<Attribute> attr, ResourceLocation id) {
        AttributeInstance inst = e.getAttribute(attr);
        // Entities without this attribute are skipped.
        if (inst != null) inst.removeModifier(id);
    }
}
