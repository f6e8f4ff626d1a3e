/*
 * Runs a timed transformation for players. A press, if off cooldown, not already active and with
 * enough energy, stores an end tick in the skill instance's tag, adds a set of attribute
 * modifiers, and refills health, magicule and aura. On each server tick the game time is compared
 * with that end tick, and the modifiers are put back if they have gone missing while the window is
 * open. At expiry the end tick is cleared, a recoil end tick is stored, the modifiers are
 * stripped, and a recoil permanently lowers base max magicule and aura and adds debuffs. Whether
 * the form is active is read from the scale modifier, not from the tag.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.draconicawakening;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.NotNull;

public class DraconicAwakeningSkill extends Skill {

    // ── Cost ─────────────────────────────────────────────────────────────────
    private static final double MP_COST               = 5_000.0;
    private static final double AP_COST               = 5_000.0;
    /**
     * At 20 ticks per second this is the stated 3 minutes, counted from activation, so it runs
     * alongside the 60 or 120 second awakening.
     */
    private static final int    COOLDOWN              = 3600;   // 3 minutes
    private static final long   DURATION_TICKS        = 1200L;  // 60 seconds (base)
    private static final long   DURATION_TICKS_MASTERED = 2400L;  // 120 seconds (mastered)
    private static final int    MASTERY_PER_USE       = 100;

    // ── Attribute bonuses ─────────────────────────────────────────────────────
    private static final double SIZE_BONUS            = 4.0;   // +4 scale
    /**
     * Multiply-total, so max health becomes (1 + 2.0) times its total: 20 becomes 60.
     */
    private static final double HP_BONUS              = 2.0;   // +200% max HP
    public  static final float  DAMAGE_MULT           = 2.0f;  // ×2 outgoing damage
    /**
     * Shared by entity and block interaction range with multiply-total, so each range is
     * multiplied by 5: a base of 3.0 becomes 15.0.
     */
    private static final double REACH_BONUS           = 4.0;   // +400% melee range
    private static final double SPEED_BONUS           = 1.0;   // +100% movement speed
    private static final double JUMP_BONUS            = 1.0;   // +100% jump strength
    private static final double STEP_BONUS            = 2.0;   // +2.0 step height
    private static final double FALL_BONUS            = 8.0;   // +8.0 safe fall distance

    /**
     * Drives both the stored recoil end tick and the length of the three debuff effects, which
     * cast it to int.
     */
    private static final long RECOIL_TICKS    = 24000L;  // 20 mins
    // Percentage of base capacity permanently lost (0.05 = 5%)
    private static final double EP_LOSS_FRACTION = 0.05;
    // Damage multiplier applied to all player-outgoing damage during recoil (0.75 = 75% power)
    public static final float RECOIL_DAMAGE_MULT = 0.75f;

    /**
     * Tag key for the absolute game tick when the awakening ends; 0, which is also what a missing
     * key reads as, means no awakening is running.
     */
    private static final String TAG_END_TIME   = "draconic_awakening_end_time";
    /**
     * Tag key read by isRecoiling; a missing key reads as 0, so a skill that was never used is not
     * recoiling.
     */
    private static final String TAG_RECOIL_END = "draconic_awakening_recoil_end";

    // ── Modifier IDs ──────────────────────────────────────────────────────────
    public static final ResourceLocation SCALE_ID      = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "draconic_awakening_scale");
    /**
     * Each id here is added in applyModifiers and removed in removeModifiers; a new bonus needs an
     * entry in both, or it would outlive the awakening.
     */
    private static final ResourceLocation HP_ID         = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "draconic_awakening_hp");
    private static final ResourceLocation REACH_ID      = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "draconic_awakening_reach");
    private static final ResourceLocation BLOCK_REACH_ID = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "draconic_awakening_block_reach");
    private static final ResourceLocation SPEED_ID      = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "draconic_awakening_speed");
    private static final ResourceLocation JUMP_ID       = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "draconic_awakening_jump");
    private static final ResourceLocation STEP_ID       = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "draconic_awakening_step");
    private static final ResourceLocation FALL_ID       = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "draconic_awakening_fall");

    // Legacy IDs (cleared on tick to prevent stale modifiers)
    private static final ResourceLocation LEGACY_HEIGHT_ID   = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "draconic_awakening_height");
    private static final ResourceLocation LEGACY_WIDTH_ID    = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "draconic_awakening_width");
    private static final ResourceLocation LEGACY_EVO_HP_ID    = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "draconic_evolved_hp");
    private static final ResourceLocation LEGACY_EVO_SPEED_ID = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "draconic_evolved_speed");

    public DraconicAwakeningSkill() {
        super(SkillType.INTRINSIC);
    }

    /**
     * Activation is press-only, and ticking stays on so expiry and legacy cleanup happen without
     * any further press.
     */
    @Override public boolean canBeToggled(@NotNull ManasSkillInstance instance, @NotNull LivingEntity entity) { return false; }
    @Override public boolean canTick(@NotNull ManasSkillInstance instance, @NotNull LivingEntity entity) { return true; }

    // ── Detection ─────────────────────────────────────────────────────────────

    public static boolean isAwakened(@NotNull LivingEntity entity) {
        // Active state comes from the scale modifier alone; it is added as a permanent modifier
        // and saved with the player, so the check holds after relogging.
        AttributeInstance scale = entity.getAttribute(Attributes.SCALE);
        return scale != null && scale.getModifier(SCALE_ID) != null;
    }

    public static boolean isRecoiling(@NotNull ManasSkillInstance instance, @NotNull LivingEntity entity) {
        // Recoil holds while game time is below the stored tick: an end of 50000 means recoiling
        // through tick 49999.
        return entity.level().getGameTime() < instance.getOrCreateTag().getLong(TAG_RECOIL_END);
    }

    // ── Activation ────────────────────────────────────────────────────────────

    @Override
    public void onPressed(@NotNull ManasSkillInstance instance, @NotNull LivingEntity entity, int keyNumber, int mode) {
        // Only the server acts, and only for players; other living entities holding the skill do
        // nothing on press.
        if (entity.level().isClientSide() || !(entity instanceof Player player)) return;
        if (instance.onCoolDown(mode)) return;

        if (isAwakened(player)) {
            player.displayClientMessage(Component.literal("§c[Draconic Awakening] You are already awakened!"), true);
            return;
        }

        // The refusal message hard-codes the same 5,000 figures as the cost constants, so both
        // must change together.
        if (EnergyHelper.isOutOfEnergy(player, MP_COST, AP_COST)) {
            player.displayClientMessage(Component.literal("§c[Draconic Awakening] Not enough power — needs 5,000 MP and 5,000 AP!"), true);
            return;
        }

        // Determine duration based on mastery
        long duration = instance.isMastered(player) ? DURATION_TICKS_MASTERED : DURATION_TICKS;
        // Mastery is read before this press adds points, so the press that reaches mastery still
        // gets the short window: pressing at tick 10000 stores 11200.
        instance.getOrCreateTag().putLong(TAG_END_TIME, (player.level().getGameTime() + duration));
        instance.markDirty();

        // Modifiers go on before the refill so health fills to the raised maximum: 60 instead of
        // 20 with the reverse order.
        applyModifiers(player);
        restoreEverything(player);
        // Set only after every check passes, so a refused press costs no cooldown.
        instance.setCoolDown(COOLDOWN, mode);

        // Mastery progress
        for (int i = 0; i < MASTERY_PER_USE && !instance.isMastered(player); i++) {
            // Adds one point at a time until 100 are given or the instance becomes mastered.
            instance.addMasteryPoint(player);
        }

        if (player.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.FLAME, player.getX(), player.getY() + 1.0, player.getZ(), 80, 0.8, 1.2, 0.8, 0.2);
            sl.sendParticles(ParticleTypes.LARGE_SMOKE, player.getX(), player.getY() + 1.0, player.getZ(), 40, 0.8, 1.2, 0.8, 0.05);
            sl.sendParticles(ParticleTypes.EXPLOSION, player.getX(), player.getY() + 1.0, player.getZ(), 3, 0.5, 0.5, 0.5, 0.0);
            sl.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.PLAYERS, 2.0f, 0.7f);
        }
        player.displayClientMessage(Component.literal(
            "§4§lDraconic Awakening§r §6The blood of dragons erupts — you become a colossus!"), false);
    }

    private static void restoreEverything(@NotNull Player player) {
        player.setHealth(player.getMaxHealth());
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        // Without existence storage only health is refilled.
        if (existence != null) {
            existence.setMagicule(EnergyHelper.getMaxMagicule(player));
            existence.setAura(EnergyHelper.getMaxAura(player));
            existence.markDirty();
        }
    }

    // ── Tick ──────────────────────────────────────────────────────────────────

    @Override
    public void onTick(@NotNull ManasSkillInstance instance, @NotNull LivingEntity entity) {
        // Legacy cleanup runs before the end-tick check, so it happens on every tick even while
        // the skill is idle.
        if (entity.level().isClientSide() || !(entity instanceof Player player)) return;

        // Cleanup legacy modifiers
        clearLegacySize(player);
        removeModifier(player, Attributes.MAX_HEALTH, LEGACY_EVO_HP_ID);
        removeModifier(player, Attributes.MOVEMENT_SPEED, LEGACY_EVO_SPEED_ID);

        long now = player.level().getGameTime();
        long endTime = instance.getOrCreateTag().getLong(TAG_END_TIME);
        // Without this return an idle skill would read as expired and trigger recoil on every
        // tick.
        if (endTime <= 0) return;

        if (now < endTime) {
            // Restores all modifiers if the scale one is missing; setMod replaces the others in
            // place rather than stacking them.
            if (!isAwakened(player)) applyModifiers(player);
            return;
        }

        // Duration expired — initiate recoil
        instance.getOrCreateTag().putLong(TAG_END_TIME, 0L);
        // Recoil is timed from expiry, not activation: expiring at tick 11200 stores 35200.
        instance.getOrCreateTag().putLong(TAG_RECOIL_END, now + RECOIL_TICKS);
        instance.markDirty();
        removeModifiers(player);
        applyRecoil(player);

        if (player.level() instanceof ServerLevel sl) {
            sl.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ENDER_DRAGON_HURT, SoundSource.PLAYERS, 1.5f, 0.8f);
        }
        player.displayClientMessage(Component.literal(
            "§7The draconic power fades — your body buckles from the strain. §c(−5% Max EP)"), false);
    }

    @Override
    public void onForgetSkill(@NotNull ManasSkillInstance instance, @NotNull LivingEntity entity) {
        super.onForgetSkill(instance, entity);
        if (entity instanceof Player player) {
            removeModifiers(player);
            // Zeroing the end tick stops a later tick from triggering recoil for an awakening cut
            // short by forgetting.
            instance.getOrCreateTag().putLong(TAG_END_TIME, 0L);
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private void applyRecoil(@NotNull Player player) {
        AttributeInstance magiculeAttr = player.getAttribute(TensuraAttributes.MAX_MAGICULE);
        if (magiculeAttr != null) {
            // Shrinks the base by 5% per recoil, compounding: 10,000 becomes 9,500, then 9,025.
            // Modifiers on the attribute are left as they are.
            magiculeAttr.setBaseValue(Math.max(0, magiculeAttr.getBaseValue() * (1.0 - EP_LOSS_FRACTION)));
        }
        AttributeInstance auraAttr = player.getAttribute(TensuraAttributes.MAX_AURA);
        if (auraAttr != null) {
            auraAttr.setBaseValue(Math.max(0, auraAttr.getBaseValue() * (1.0 - EP_LOSS_FRACTION)));
        }
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        if (existence != null) {
            // Current magicule and aura are clamped to the lowered maxima, so a full pool cannot
            // keep a surplus.
            existence.setMagicule(Math.min(existence.getMagicule(), EnergyHelper.getMaxMagicule(player)));
            existence.setAura(Math.min(existence.getAura(), EnergyHelper.getMaxAura(player)));
            existence.markDirty();
        }

        int duration = (int) RECOIL_TICKS;
        // Amplifier 0 is level I; the flags make each effect non-ambient, with visible particles
        // and an icon.
        player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, duration, 0, false, true, true));
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, duration, 0, false, true, true));
        player.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, duration, 0, false, true, true));
    }

    private void applyModifiers(@NotNull Player player) {
        AttributeModifier.Operation ADD = AttributeModifier.Operation.ADD_VALUE;
        AttributeModifier.Operation MUL_BASE = AttributeModifier.Operation.ADD_MULTIPLIED_BASE;
        AttributeModifier.Operation MUL_TOTAL = AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL;

        // Add-value, so a base scale of 1.0 becomes 5.0.
        setMod(player, Attributes.SCALE,            SCALE_ID,      SIZE_BONUS,     ADD);
        setMod(player, Attributes.MAX_HEALTH,        HP_ID,         HP_BONUS,       MUL_TOTAL);
        setMod(player, Attributes.ENTITY_INTERACTION_RANGE, REACH_ID, REACH_BONUS,   MUL_TOTAL);
        setMod(player, Attributes.BLOCK_INTERACTION_RANGE, BLOCK_REACH_ID, REACH_BONUS, MUL_TOTAL);
        // Multiply-base adds base times 1.0, so a base speed of 0.1 gains 0.1.
        setMod(player, Attributes.MOVEMENT_SPEED,    SPEED_ID,      SPEED_BONUS,    MUL_BASE);
        setMod(player, Attributes.JUMP_STRENGTH,      JUMP_ID,       JUMP_BONUS,     MUL_BASE);
        // Add-value: a step height of 0.6 becomes 2.6, and a safe fall distance of 3.0 becomes
        // 11.0.
        setMod(player, Attributes.STEP_HEIGHT,       STEP_ID,        STEP_BONUS,     ADD);
        setMod(player, Attributes.SAFE_FALL_DISTANCE, FALL_ID,      FALL_BONUS,     ADD);
    }

    private void removeModifiers(@NotNull Player player) {
        removeModifier(player, Attributes.SCALE,             SCALE_ID);
        removeModifier(player, Attributes.MAX_HEALTH,        HP_ID);
        removeModifier(player, Attributes.ENTITY_INTERACTION_RANGE, REACH_ID);
        removeModifier(player, Attributes.BLOCK_INTERACTION_RANGE, BLOCK_REACH_ID);
        removeModifier(player, Attributes.MOVEMENT_SPEED,    SPEED_ID);
        removeModifier(player, Attributes.JUMP_STRENGTH,      JUMP_ID);
        removeModifier(player, Attributes.STEP_HEIGHT,       STEP_ID);
        removeModifier(player, Attributes.SAFE_FALL_DISTANCE, FALL_ID);

        // Clamps health to the restored maximum, e.g. 60 against a maximum back at 20 becomes 20.
        if (player.getHealth() > player.getMaxHealth()) {
            player.setHealth(player.getMaxHealth());
        }
    }

    private void setMod(@NotNull Player player, Holder<Attribute> attr,
                        ResourceLocation id, double amount, AttributeModifier.Operation op) {
        AttributeInstance inst = player.getAttribute(attr);
        if (inst == null) return;
        // Removing first lets setMod run again on an active player, as onTick does, replacing the
        // modifier under the same id instead of adding a second one.
        inst.removeModifier(id);
        inst.addPermanentModifier(new AttributeModifier(id, amount, op));
    }

    private void removeModifier(@NotNull Player player, Holder<Attribute> attr, ResourceLocation id) {
        AttributeInstance inst = player.getAttribute(attr);
        if (inst != null) inst.removeModifier(id);
    }

    private void clearLegacySize(@NotNull Player player) {
        AttributeInstance h = player.getAttribute(TensuraAttributes.HEIGHT_MULTIPLIER);
        AttributeInstance w = player.getAttribute(TensuraAttributes.WIDTH_MULTIPLIER);
        boolean changed = false;
        if (h != null && h.getModifier(LEGACY_HEIGHT_ID) != null) { h.removeModifier(LEGACY_HEIGHT_ID); changed = true; }
        if (w != null && w.getModifier(LEGACY_WIDTH_ID) != null) { w.removeModifier(LEGACY_WIDTH_ID); changed = true; }
        // Dimensions are refreshed only after a removal, so the per-tick call does no resize work
        // when nothing changed.
        if (changed) player.refreshDimensions();
    }
}
