/*
 * Implements a unique skill with per-tick passives, one toggle and three pressable modes. The
 * passives are magicule regeneration and three flat attribute modifiers. The toggle adds analysis
 * attributes, chant speed and thought acceleration. The modes are encoding held books into Unbound
 * Tomes for magicules, arming and firing a state rollback, and opening the refining menu. Rollback
 * state lives in the player's persistent data under the RP_ keys: createSnapshot writes it, and
 * both executeManualRollback and onDeath consume it through clearSnapshot and then set cooldown
 * slot 1. onDeath does not teleport; it copies the destination into the PTP_ keys, which the next
 * onTick hands to executePendingTeleport.
 */
package com.daltario.tensura_minesura.ability.skill.unique.alice;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.skill.extra.BodyDoubleSkill;
import io.github.manasmods.tensura.ability.skill.extra.ThoughtAccelerationSkill;
import io.github.manasmods.tensura.ability.subclass.IRefining;
import io.github.manasmods.tensura.ability.subclass.IRepeatCrafting;
import io.github.manasmods.tensura.effect.template.TensuraMobEffect;
import io.github.manasmods.tensura.menu.container.SpatialStorageContainer;
import io.github.manasmods.tensura.particle.TensuraParticleHelper;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.item.TensuraMaterialItems;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.AttributeHelper;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class AliceSkill extends Skill implements IRefining<AliceSkill>, IRepeatCrafting<AliceSkill> {

    /**
     * Builds identifiers in the tensura_minesura namespace. The fixed modifier ids made from it
     * let addMod detect a modifier it already added and let removeMod remove exactly that one.
     */
    private static ResourceLocation id(String s) {
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", s);
    }

    private static final ResourceLocation ID_LEARN       = id("alice_learn");
    private static final ResourceLocation ID_MASTERY     = id("alice_mastery");
    private static final ResourceLocation ID_REFLEX      = id("alice_reflex");
    private static final ResourceLocation ID_GS_ACCEL    = id("alice_gs_accel");

    /**
     * Encode charges per book, so the total scales with the held stack size: 16 books cost 16 ×
     * 500 = 8000 magicules.
     */
    private static final double ENCODE_MP_PER_BOOK      = 500;
    private static final double ROLLBACK_SNAPSHOT_COST  = 500;
    /**
     * Both values go to setCoolDown on cooldown slot 1 after any rollback; the mastered value is
     * half the normal one.
     */
    private static final int ROLLBACK_CD    = 300;
    private static final int ROLLBACK_CD_M  = 150;

    // Rollback Protocol snapshot persistentData keys
    private static final String RP_SET      = "RP_Set";
    /**
     * These keys only carry meaning while RP_SET is true; clearSnapshot removes all of them
     * together.
     */
    private static final String RP_HP       = "RP_HP";
    private static final String RP_SHP      = "RP_SHP";
    private static final String RP_MP       = "RP_MP";
    private static final String RP_AP       = "RP_AP";
    private static final String RP_X        = "RP_X";
    private static final String RP_Y        = "RP_Y";
    private static final String RP_Z        = "RP_Z";
    private static final String RP_DIM_NS   = "RP_DimNS";
    private static final String RP_DIM_PATH = "RP_DimPath";

    // Pending teleport after a death rollback
    private static final String PTP_FLAG     = "AliceRpPendingTp";
    /**
     * The destination is kept apart from the RP_ keys because onDeath calls clearSnapshot before
     * the teleport runs, and that call wipes the RP_ keys.
     */
    private static final String PTP_X        = "AliceRpTpX";
    private static final String PTP_Y        = "AliceRpTpY";
    private static final String PTP_Z        = "AliceRpTpZ";
    private static final String PTP_DIM_NS   = "AliceRpTpDimNS";
    private static final String PTP_DIM_PATH = "AliceRpTpDimPath";

    /**
     * Storage is held as a list under this key in the skill instance tag, with STORAGE_SIZE slots
     * and STORAGE_OFFSET as its storage id offset.
     */
    private static final String STORAGE_KEY = "SpatialStorage";
    private static final int STORAGE_OFFSET = 11;
    private static final int STORAGE_SIZE   = 20;

    public AliceSkill() { super(SkillType.UNIQUE); }

    // ── Storage ────────────────────────────────────────────────────────────
    @Override public SpatialStorageContainer getSpatialStorage(ManasSkillInstance instance, HolderLookup.Provider provider) {
        SpatialStorageContainer container = new SpatialStorageContainer(STORAGE_SIZE, 128);
        // Each call builds a fresh container from the instance tag; 10 is the NBT compound type
        // id, and a missing key reads as an empty list, so first use gives an empty storage.
        container.fromTag(instance.getOrCreateTag().getList(STORAGE_KEY, 10), provider);
        return container;
    }
    @Override public int getSpatialStorageIdOffset() { return STORAGE_OFFSET; }

    // ── Refining / Crafting ────────────────────────────────────────────────
    @Override public boolean isAutoRefiningAllowed() { return true; }
    @Override public boolean hasAutoCraftingTab()    { return true; }

    // ── Learn / Forget ─────────────────────────────────────────────────────
    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onLearnSkill(instance, entity);
        // Grants Body Double on the server only, and only if the entity lacks it, so relearning
        // does not try to learn it twice. Any exception is swallowed so learning this skill still
        // completes.
        if (entity.level().isClientSide()) return;
        try {
            BodyDoubleSkill bodyDouble = (BodyDoubleSkill) ExtraSkills.BODY_DOUBLE.get();
            if (!SkillUtils.hasSkill(entity, bodyDouble))
                SkillAPI.getSkillsFrom(entity).learnSkill(bodyDouble.createDefaultInstance(), bodyDouble.getChatDisplayName(false));
        } catch (Exception ignored) {}
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onForgetSkill(instance, entity);
        if (entity.level().isClientSide()) return;
        // Removes the three modifiers that onTick keeps re-adding; without this they would stay on
        // the entity after the skill is gone.
        removeMod(entity, TensuraAttributes.ABILITY_LEARNING_GAIN,     ID_LEARN);
        removeMod(entity, TensuraAttributes.ABILITY_MASTERY_GAIN,      ID_MASTERY);
        removeMod(entity, TensuraAttributes.DODGE_INVULNERABILITY,      ID_REFLEX);
        if (entity instanceof ServerPlayer sp) {
            // Toggle effects are undone only if the skill is still toggled, mirroring onToggleOff
            // with the same chant factor and thought-acceleration id.
            if (instance.isToggled()) {
                AttributeHelper.removeChantSpeed(sp, 2.0);
                ThoughtAccelerationSkill.onToggle(instance, sp, ID_GS_ACCEL, false);
                AttributeHelper.removeAnalysisAttributes(sp, true, true, false);
            }
            // Drops an armed snapshot and any pending teleport flag, so neither can fire once the
            // skill has been forgotten.
            clearSnapshot(instance, sp);
            sp.getPersistentData().remove(PTP_FLAG);
        }
    }

    // ── Rollback Protocol: death interception ──────────────────────────────
    @Override
    public boolean onDeath(ManasSkillInstance instance, LivingEntity entity, DamageSource cause) {
        // Returning true lets the death proceed. Void and kill-command deaths, non-player entities
        // and players without an armed snapshot die normally. The cooldown is not checked here, so
        // an armed snapshot always saves the player.
        if (cause.is(DamageTypes.FELL_OUT_OF_WORLD)) return true;
        if (cause.is(DamageTypes.GENERIC_KILL)) return true;
        if (!(entity instanceof Player player)) return true;
        if (!hasSnapshot(player)) return true;

        CompoundTag snap = player.getPersistentData();
        float  savedHP  = snap.getFloat(RP_HP);
        double savedSHP = snap.getDouble(RP_SHP);
        double savedMP  = snap.getDouble(RP_MP);
        double savedAP  = snap.getDouble(RP_AP);

        // Survive with the snapshot HP, but at least 10% of max health
        float restoreHP = Math.max(savedHP, entity.getMaxHealth() * 0.10f);
        player.setHealth(restoreHP);
        // Guarantees at least 60 ticks of hurt immunity after the revival, so an immediate
        // follow-up hit cannot kill again.
        entity.invulnerableTime = Math.max(60, entity.invulnerableTime);

        // Remove all negative status effects
        TensuraMobEffect.removePredicateEffect(entity,
                h -> h.value().getCategory() == MobEffectCategory.HARMFUL);
        TensuraStorages.resetEffect(entity);

        // Restore energies (never restore less than current)
        IExistence ex = TensuraStorages.getExistenceFrom(entity);
        // Each energy takes the larger of its current and saved value. With 300 MP now and 1000
        // saved, it becomes 1000; with 1500 now, it stays 1500. A death rollback never lowers
        // energy, unlike the manual one.
        ex.setSpiritualHealth(Math.max(ex.getSpiritualHealth(), savedSHP));
        ex.setAura(Math.max(ex.getAura(), savedAP));
        ex.setMagicule(Math.max(ex.getMagicule(), savedMP));
        ex.markDirty();

        // Store teleport destination (executed on the next tick)
        CompoundTag pd = player.getPersistentData();
        // snap and pd are the same tag. The coordinates are copied to the PTP_ keys now because
        // clearSnapshot below erases the RP_ keys.
        pd.putBoolean(PTP_FLAG, true);
        pd.putDouble(PTP_X,        snap.getDouble(RP_X));
        pd.putDouble(PTP_Y,        snap.getDouble(RP_Y));
        pd.putDouble(PTP_Z,        snap.getDouble(RP_Z));
        pd.putString(PTP_DIM_NS,   snap.getString(RP_DIM_NS));
        pd.putString(PTP_DIM_PATH, snap.getString(RP_DIM_PATH));

        // Consume snapshot and set cooldown
        clearSnapshot(instance, player);
        // The same consume-and-cooldown sequence as executeManualRollback, so a death rollback
        // also blocks a manual one until slot 1 is free.
        int cd = instance.isMastered(entity) ? ROLLBACK_CD_M : ROLLBACK_CD;
        instance.setCoolDown(cd, 1);
        instance.addMasteryPoint(entity);

        // Effects
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.TOTEM_USE, ABILITY_SOUND, 1.0f, 1.0f);
        TensuraParticleHelper.addServerParticlesAroundSelf(entity, ParticleTypes.TOTEM_OF_UNDYING, 1.0);
        TensuraParticleHelper.addServerParticlesAroundSelf(entity, ParticleTypes.TOTEM_OF_UNDYING, 2.0);
        TensuraParticleHelper.addServerParticlesAroundSelf(entity, ParticleTypes.FLASH, 1.0);
        // Returning false cancels the death; the player stays alive with the restored state.
        return false;
    }

    // ── Tick ───────────────────────────────────────────────────────────────
    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) { return true; }

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide()) return;

        // MP regen every 1 s (20 ticks): 0.33% of max magicules
        if (entity.tickCount % 20 == 0) {
            IExistence ex = TensuraStorages.getExistenceFrom(entity);
            double maxMp = EnergyHelper.getMaxMagicule(entity);
            double current = ex.getMagicule();
            if (current < maxMp) {
                double regenAmount = maxMp * 0.0033d;
                ex.setMagicule(Math.min(current + regenAmount, maxMp));
                ex.markDirty();
            }
        }

        // Skill passives via AttributeModifiers
        addMod(entity, TensuraAttributes.ABILITY_LEARNING_GAIN,     ID_LEARN,   9, AttributeModifier.Operation.ADD_VALUE);
        addMod(entity, TensuraAttributes.ABILITY_MASTERY_GAIN,      ID_MASTERY, 9, AttributeModifier.Operation.ADD_VALUE);
        addMod(entity, TensuraAttributes.DODGE_INVULNERABILITY,      ID_REFLEX,  2, AttributeModifier.Operation.ADD_VALUE);

        // Execute pending rollback teleport (runs one tick after death)
        if (entity instanceof ServerPlayer sp) {
            CompoundTag pd = sp.getPersistentData();
            // The flag is removed before the teleport runs, so it happens once even if the
            // teleport fails partway.
            if (pd.getBoolean(PTP_FLAG)) {
                pd.remove(PTP_FLAG);
                executePendingTeleport(sp, pd);
            }
        }

        // Advance refining and repeat crafting
        if (entity instanceof Player p) {
            onRefiningTick(instance, p);
            onRepeatCraftingTick(instance, p);
        }
    }

    @SuppressWarnings("deprecation")
    private static void executePendingTeleport(ServerPlayer player, CompoundTag pd) {
        // Reads the destination and then removes its keys, leaving nothing behind in persistent
        // data after this call.
        double tx      = pd.getDouble(PTP_X);
        double ty      = pd.getDouble(PTP_Y);
        double tz      = pd.getDouble(PTP_Z);
        String ns      = pd.getString(PTP_DIM_NS);
        String path    = pd.getString(PTP_DIM_PATH);

        pd.remove(PTP_X); pd.remove(PTP_Y); pd.remove(PTP_Z);
        pd.remove(PTP_DIM_NS); pd.remove(PTP_DIM_PATH);

        boolean teleported = false;
        if (player.getServer() != null) {
            try {
                // fromNamespaceAndPath throws on an invalid namespace or path; that exception,
                // like an unknown dimension, is absorbed here and leads to the fallback below.
                ResourceKey<Level> dimKey = ResourceKey.create(Registries.DIMENSION,
                        ResourceLocation.fromNamespaceAndPath(ns, path));
                ServerLevel target = player.getServer().getLevel(dimKey);
                if (target != null) {
                    player.teleportTo(target, tx, ty, tz, player.getYRot(), player.getXRot());
                    teleported = true;
                }
            } catch (Exception ignored) {}
        }
        if (!teleported) {
            // Fallback: teleports to the same coordinates within the player's current level.
            player.teleportTo(tx, ty, tz);
        }
        // Resets accumulated fall distance so that landing at the destination applies no fall
        // damage from before the rollback.
        player.fallDistance = 0;
        if (player.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.REVERSE_PORTAL,
                    player.getX(), player.getY() + 1, player.getZ(),
                    40, 0.4, 0.7, 0.4, 0.06);
            sl.sendParticles(ParticleTypes.END_ROD,
                    player.getX(), player.getY() + 1, player.getZ(),
                    20, 0.4, 0.6, 0.4, 0.04);
        }
        player.displayClientMessage(Component.literal(
            "§b[A.L.I.C.E] §cCritical failure detected§b. " +
            "Emergency rollback executed — system state restored."), false);
    }

    // ── Toggle: Analytical Appraisal ───────────────────────────────────────
    @Override public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) { return true; }

    @Override
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer player)) return;
        // Unmastered gives analysis level 1 with radius 30, mastered gives level 2 with radius 40.
        // Mastery is read only here, so gaining mastery while toggled on takes effect at the next
        // toggle.
        int radius = 30, level = 1;
        if (instance.isMastered(player)) { radius = 40; level = 2; }
        AttributeHelper.addAnalysisAttributes(player, level, radius);
        // Factor 2 and ID_GS_ACCEL must match the values that onToggleOff and onForgetSkill pass
        // when removing, or the bonuses would not be undone.
        AttributeHelper.multiplyChantSpeed(player, 2);
        ThoughtAccelerationSkill.onToggle(instance, player, ID_GS_ACCEL, true);
        player.displayClientMessage(Component.literal("§b[A.L.I.C.E] Analytical Appraisal §aONLINE§b. Thought Acceleration §aACTIVE§b."), true);
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer player)) return;
        AttributeHelper.removeAnalysisAttributes(player, true, true, false);
        AttributeHelper.removeChantSpeed(player, 2);
        ThoughtAccelerationSkill.onToggle(instance, player, ID_GS_ACCEL, false);
        player.displayClientMessage(Component.literal("§b[A.L.I.C.E] Analytical Appraisal §7OFFLINE§b. Thought Acceleration §7INACTIVE§b."), true);
    }

    // ── Multi-mode + Input ─────────────────────────────────────────────────
    @Override public int getModes(ManasSkillInstance instance) { return 3; }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // Forward order is 0→1→2→0. Reverse adds 2 instead of subtracting 1, which avoids a
        // negative modulo: 0→2, 1→0, 2→1.
        return reverse ? (mode + 2) % 3 : (mode + 1) % 3;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // The default covers mode 0 and any out-of-range mode, so the label always resolves.
        return switch (mode) {
            case 1  -> "alice.rollback_protocol";
            case 2  -> "alice.arcane_forge";
            default -> "alice.encode";
        };
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Actions run only on the server and only for server players; each mode value matches its
        // id in getModeId.
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer player)) return;
        switch (mode) {
            case 2  -> openRefiningMenu(entity, instance);
            case 1  -> rollbackProtocol(instance, player);
            case 0  -> encode(instance, player);
            default -> { }
        }
    }

    // ── Encode ─────────────────────────────────────────────────────────────
    private void encode(ManasSkillInstance instance, ServerPlayer player) {
        ItemStack held = player.getMainHandItem();
        // Accepts plain, written and writable books. The whole held stack is converted at once.
        boolean isBook = held.is(Items.BOOK)
                || held.is(Items.WRITTEN_BOOK)
                || held.is(Items.WRITABLE_BOOK);
        if (!isBook || held.isEmpty()) {
            player.displayClientMessage(Component.literal(
                "§c[A.L.I.C.E] Input error: Hold a Book to encode into an Unbound Tome."), true);
            return;
        }
        int count = held.getCount();
        double totalCost = ENCODE_MP_PER_BOOK * count;
        // A positive result from the helper is treated as not enough magicules, and the encode is
        // aborted with the full required cost shown.
        if (EnergyHelper.isOutOfMagiculeConsuming(player, totalCost) > 0) {
            player.displayClientMessage(Component.literal(
                String.format("§c[A.L.I.C.E] Insufficient Magicules. Required: %.0f MP.", totalCost)), true);
            return;
        }
        // Shrinking by the full count empties the hand. Any tomes the inventory cannot take are
        // dropped at the player.
        held.shrink(count);
        ItemStack tomes = new ItemStack(TensuraMaterialItems.UNBOUND_TOME.get(), count);
        if (!player.getInventory().add(tomes)) player.drop(tomes, false);
        player.getInventory().setChanged();
        instance.addMasteryPoint(player);
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.8f, 1.5f);
        player.displayClientMessage(Component.literal(
            "§b[A.L.I.C.E] Encoded §e" + count + " §fbook" + (count > 1 ? "s" : "")
            + " §b→ §fUnbound Tome" + (count > 1 ? "s" : "") + "."), false);
    }

    // ── Rollback Protocol ──────────────────────────────────────────────────
    private void rollbackProtocol(ManasSkillInstance instance, ServerPlayer player) {
        // Crouching with a snapshot discards it. Crouching without one falls through to the arming
        // branch below.
        if (player.isCrouching() && hasSnapshot(player)) {
            // Deactivate Rollback Protocol — snapshot purged from cache
            clearSnapshot(instance, player);
            player.displayClientMessage(Component.literal(
                "§b[A.L.I.C.E] Rollback Protocol §7DEACTIVATED§b. Snapshot purged from cache."), true);
            return;
        }
        if (hasSnapshot(player)) {
            // Has snapshot — check cooldown then execute rollback
            if (instance.onCoolDown(1)) {
                player.displayClientMessage(Component.literal(
                    "§c[A.L.I.C.E] Rollback Protocol is still on cooldown."), true);
                return;
            }
            executeManualRollback(instance, player);
        } else {
            // No snapshot — set new state snapshot (requires 500 MP)
            if (EnergyHelper.isOutOfMagiculeConsuming(player, ROLLBACK_SNAPSHOT_COST) > 0) {
                player.displayClientMessage(Component.literal(
                    String.format("§c[A.L.I.C.E] Insufficient Magicules for state snapshot (%.0f MP required).",
                        ROLLBACK_SNAPSHOT_COST)), true);
                return;
            }
            createSnapshot(instance, player);
            instance.addMasteryPoint(player);
        }
    }

    private static void createSnapshot(ManasSkillInstance instance, ServerPlayer player) {
        // Overwrites every RP_ key with the current values. The dimension is stored as separate
        // namespace and path strings so it can be rebuilt into a level key later.
        CompoundTag tag = player.getPersistentData();
        IExistence ex = TensuraStorages.getExistenceFrom(player);
        tag.putBoolean(RP_SET,    true);
        tag.putFloat( RP_HP,      player.getHealth());
        tag.putDouble(RP_SHP,     ex.getSpiritualHealth());
        tag.putDouble(RP_MP,      ex.getMagicule());
        tag.putDouble(RP_AP,      ex.getAura());
        tag.putDouble(RP_X,       player.getX());
        tag.putDouble(RP_Y,       player.getY());
        tag.putDouble(RP_Z,       player.getZ());
        tag.putString(RP_DIM_NS,  player.level().dimension().location().getNamespace());
        tag.putString(RP_DIM_PATH, player.level().dimension().location().getPath());
        if (player.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.END_ROD,
                    player.getX(), player.getY() + 1.2, player.getZ(),
                    35, 0.4, 0.5, 0.4, 0.06);
            sl.sendParticles(ParticleTypes.GLOW,
                    player.getX(), player.getY() + 1, player.getZ(),
                    15, 0.3, 0.4, 0.3, 0.04);
            sl.playSound(null, player.blockPosition(),
                    SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0f, 1.8f);
            sl.playSound(null, player.blockPosition(),
                    SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.5f, 2.0f);
        }
        player.displayClientMessage(Component.literal(
            "§b[A.L.I.C.E] §fState snapshot created. §bRollback Protocol §aarmed§b. §7(Crouch+press to discard)"), false);
    }

    /**
     * Unlike onDeath, this restores each energy to exactly its saved value (floored at 0), so
     * energy gained since the snapshot is lost. The player is alive, so the teleport happens right
     * away instead of being deferred.
     */
    private void executeManualRollback(ManasSkillInstance instance, ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        // Restore HP
        float savedHP = tag.getFloat(RP_HP);
        // Health is clamped between 1 and the current max: with max 20, a saved 30 becomes 20 and
        // a saved 0.5 becomes 1.
        float restoreHP = Math.max(1.0f, Math.min(savedHP, player.getMaxHealth()));
        player.setHealth(restoreHP);
        player.fallDistance = 0;
        // Restore energies
        IExistence ex = TensuraStorages.getExistenceFrom(player);
        ex.setSpiritualHealth(Math.max(0, tag.getDouble(RP_SHP)));
        ex.setMagicule(Math.max(0, tag.getDouble(RP_MP)));
        ex.setAura(Math.max(0, tag.getDouble(RP_AP)));
        ex.markDirty();
        // Teleport to snapshot position
        double savedX = tag.getDouble(RP_X);
        double savedY = tag.getDouble(RP_Y);
        double savedZ = tag.getDouble(RP_Z);
        String dimNS   = tag.getString(RP_DIM_NS);
        String dimPath = tag.getString(RP_DIM_PATH);
        boolean teleported = false;
        if (player.getServer() != null) {
            try {
                ResourceKey<Level> dimKey = ResourceKey.create(Registries.DIMENSION,
                        ResourceLocation.fromNamespaceAndPath(dimNS, dimPath));
                ServerLevel target = player.getServer().getLevel(dimKey);
                if (target != null) {
                    player.teleportTo(target, savedX, savedY, savedZ, player.getYRot(), player.getXRot());
                    teleported = true;
                }
            } catch (Exception ignored) {}
        }
        // Fallback when the saved dimension cannot be resolved: the same coordinates in the
        // current level.
        if (!teleported) player.teleportTo(savedX, savedY, savedZ);
        // Consume snapshot + set cooldown
        clearSnapshot(instance, player);
        // The snapshot is consumed before the cooldown starts, so the next press arms a new
        // snapshot rather than rolling back again.
        int cd = instance.isMastered(player) ? ROLLBACK_CD_M : ROLLBACK_CD;
        instance.setCoolDown(cd, 1);
        instance.addMasteryPoint(player);
        if (player.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.REVERSE_PORTAL,
                    player.getX(), player.getY() + 1, player.getZ(),
                    50, 0.4, 0.7, 0.4, 0.06);
            sl.sendParticles(ParticleTypes.END_ROD,
                    player.getX(), player.getY() + 1, player.getZ(),
                    25, 0.4, 0.6, 0.4, 0.04);
            sl.sendParticles(ParticleTypes.FLASH,
                    player.getX(), player.getY() + 1, player.getZ(),
                    3, 0, 0, 0, 0);
            sl.playSound(null, player.blockPosition(),
                    SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0f, 0.9f);
        }
        player.displayClientMessage(Component.literal(
            "§b[A.L.I.C.E] Rollback complete. System state restored to snapshot parameters."), false);
    }

    // ── Snapshot helpers ───────────────────────────────────────────────────
    static boolean hasSnapshot(Player player) {
        // Only the flag decides; a missing key reads as false, so a player who never armed a
        // snapshot has none.
        return player.getPersistentData().getBoolean(RP_SET);
    }

    static void clearSnapshot(ManasSkillInstance instance, Player player) {
        CompoundTag pd = player.getPersistentData();
        // Removes every RP_ key, plus RP_SET from the skill instance tag, then marks the instance
        // dirty.
        pd.remove(RP_SET); pd.remove(RP_HP); pd.remove(RP_SHP); pd.remove(RP_MP); pd.remove(RP_AP);
        pd.remove(RP_X);  pd.remove(RP_Y);  pd.remove(RP_Z);
        pd.remove(RP_DIM_NS); pd.remove(RP_DIM_PATH);
        instance.getOrCreateTag().remove(RP_SET);
        instance.markDirty();
    }

    // ── Attribute helpers ──────────────────────────────────────────────────
    private static void addMod(LivingEntity e, net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attr,
            ResourceLocation id, double v, AttributeModifier.Operation op) {
        var inst = e.getAttribute(attr);
        // Does nothing if the entity lacks the attribute or already holds this id. The value of an
        // existing modifier is therefore never updated, so a changed amount only applies once the
        // old modifier has been removed.
        if (inst == null || inst.getModifier(id) != null) return;
        inst.addOrReplacePermanentModifier(new AttributeModifier(id, v, op));
    }

    private static void removeMod(LivingEntity e, net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attr,
            ResourceLocation id) {
        var inst = e.getAttribute(attr);
        // Tolerates entities without the attribute.
        if (inst != null) inst.removeModifier(id);
    }
}
