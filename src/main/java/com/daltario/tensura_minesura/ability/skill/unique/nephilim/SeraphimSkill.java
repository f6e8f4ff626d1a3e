/*
 * Runs a five-mode unique skill on the server. onPressed picks a handler from the mode index, and
 * shift gives modes 3 and 4 a second action. Toggles, sub-modes, charge points and return points
 * are kept in the player's persistent NBT, so one press can set state that tick and later presses
 * read back. tick drives refining and crafting, Light Spirit updates, the mastery-linked attribute
 * modifiers, Knowledge of Destruction charging, Soul Flame exchange and coating upkeep at fixed
 * tick intervals. The damage and effect hooks change incoming and outgoing hits while the skill is
 * slotted. Soul Essence (SE) is read and changed only through the NephilimSkill static helpers.
 */
package com.daltario.tensura_minesura.ability.skill.unique.nephilim;

import com.daltario.tensura_minesura.ability.skill.unique.BaseUniqueSkill;
import com.daltario.tensura_minesura.registry.dimension.ModDimensions;
import com.mojang.datafixers.util.Pair;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.subclass.IRefining;
import io.github.manasmods.tensura.ability.subclass.IRepeatCrafting;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.magic.ExplosionCircle;
import io.github.manasmods.tensura.entity.magic.field.MagicExplosion;
import io.github.manasmods.tensura.menu.container.SpatialStorageContainer;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Implementing IRefining and IRepeatCrafting provides the refining and repeat-crafting hooks that
 * tick and the Refinement sub-mode call: onRefiningTick, onRepeatCraftingTick and
 * openRefiningMenu. getSpatialStorage supplies the storage they work on.
 */
public class SeraphimSkill extends BaseUniqueSkill implements IRefining<SeraphimSkill>, IRepeatCrafting<SeraphimSkill> {
    /**
     * Static handle that the constructor overwrites, so it holds the most recently built instance.
     * It is null until one is built. The static fireKnowledgeOfDestruction passes it to
     * MagicExplosion.setSkill.
     */
    static SeraphimSkill THE_SKILL;

    public SeraphimSkill() {
        THE_SKILL = this;
    }

    @Override
    public SpatialStorageContainer getSpatialStorage(ManasSkillInstance instance, HolderLookup.Provider provider) {
        // A new container is built on every call and filled from the list stored under
        // STORAGE_KEY. CompoundTag.getList returns an empty list when the key is missing or has
        // another type, so a fresh skill starts with an empty container. This method only reads
        // the tag and writes nothing back.
        SpatialStorageContainer container = new SpatialStorageContainer(STORAGE_SIZE, 64);
        container.fromTag(instance.getOrCreateTag().getList(STORAGE_KEY, Tag.TAG_COMPOUND), provider);
        return container;
    }

    private static final String STORAGE_KEY = "SpatialStorage";

    @Override
    public int getSpatialStorageIdOffset() {
        return SPATIAL_ID_OFFSET;
    }

    @Override
    public boolean isAutoRefiningAllowed() {
        return true;
    }

    @Override
    public boolean hasAutoCraftingTab() {
        return true;
    }
    private static final int SPATIAL_ID_OFFSET = 0;
    private static final int STORAGE_SIZE = 20;


    /**
     * Fixed modifier ids let the apply methods detect a modifier that is already present, and let
     * the remove methods take off exactly that modifier and no other.
     */
    private static final ResourceLocation LONGING_HOLY_ID = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "seraphim_longing_holy");
    private static final ResourceLocation LONGING_DEGRADE_ID = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "seraphim_longing_degrade");
    // ── Soul Flame Coating (mode 0) ───────────────────────────────────────────
    // When active: every hit is split into half Holy damage and half pure
    // Spiritual Harm. Upkeep is paid in SE once per second.
    public static final String PD_COATING_ACTIVE = "SeraphimCoatingActive";
    /**
     * Charged once every 20 ticks in tick. If SE is below the amount when it comes due, the
     * coating switches off instead of being paid.
     */
    private static final double COATING_UPKEEP_SE          = 100.0;
    private static final double COATING_UPKEEP_SE_MASTERED = 50.0;

    // ── Soul Flame mode (mode 1) ──────────────────────────────────────────────
    public static final String PD_SF_SUB = "SeraphimSFSub";
    /**
     * Consumption turns 1 SHP into 5 SE. Regeneration spends 15 SE, or 7 once mastered, for each 1
     * SHP, so the round trip always loses SE.
     */
    private static final double SF_CONSUME_SE_PER_SHP  = 5.0;   // SHP → SE
    private static final double SF_REGEN_SE_PER_SHP    = 15.0;  // SE → SHP
    private static final double SF_REGEN_SE_PER_SHP_MASTERED = 7.0; // mastered regen is cheaper

    // ── Soul Blast (mode 2) ───────────────────────────────────────────────────
    private static final double BLAST_SE_FRACTION = 0.05;
    /**
     * One Soul Blast deals 600 Holy damage through target.hurt, plus 200 through
     * directSpiritualHurt.
     */
    private static final float  BLAST_HOLY        = 600f;
    private static final float  BLAST_SHP         = 200f;  // direct spiritual harm

    // ── Knowledge of Destruction (mode 3) — charge then fire ─────────────────
    public static final String PD_KOD_ACT = "SeraphimKoDActive";
    /**
     * Charge points for Knowledge of Destruction. Every 10 points make one level, and one point is
     * added every 5 ticks while charging.
     */
    public static final String PD_KOD_PS  = "SeraphimKoDPS";


    // ── Light Spirit (mode 3 with shift) / mastered Longing passives ──────────
    private static final float  LONGING_HOLY_BONUS   = 1.75f;  // +75% Light Boost
    /**
     * Added as a flat ADD_VALUE to the Resistance Degradation attribute while the skill is
     * mastered and slotted.
     */
    private static final double LONGING_DEGRADE_AMOUNT = 1.0;  // resistance degradation bonus
    public static final String PD_LIGHT_SPIRIT_END = "SeraphimLightSpiritEnd";
    public static final String PD_LIGHT_SPIRIT_RECOIL_END = "SeraphimLightSpiritRecoilEnd";

    // ── Sorcery of Names (mode 4) ─────────────────────────────────────────────
    public static final String PD_SON_SUB = "SeraphimSoNSub";
    public static final String PD_SORCERY_SELF_CHARGE = "SeraphimSorceryOfSelfCharge";
    private static final int SORCERY_SELF_CHARGE_TICKS = 100;
    /**
     * Passed as the second amount to EnergyHelper.isOutOfEnergy, with 0.0 as the first, before a
     * curse is removed.
     */
    private static final double ENCHANT_REVERSAL_MP = 70000.0;

    /**
     * These return-point keys are written to the data of the player being sent, which may not be
     * the caster. returnFromSoulSea reads them back.
     */
    public static final String PD_SORCERY_RETURN_DIM   = "SeraphimSorceryReturnDim";
    public static final String PD_SORCERY_RETURN_X     = "SeraphimSorceryReturnX";
    public static final String PD_SORCERY_RETURN_Y     = "SeraphimSorceryReturnY";
    public static final String PD_SORCERY_RETURN_Z     = "SeraphimSorceryReturnZ";
    public static final String PD_SORCERY_RETURN_YAW   = "SeraphimSorceryReturnYaw";
    public static final String PD_SORCERY_RETURN_PITCH = "SeraphimSorceryReturnPitch";

    // ── Sub-mode labels ───────────────────────────────────────────────────────
    static final String[] SF_NAMES = {"§7Still Soul", "§6Soul Consumption", "§aSoul Regen"};
    /**
     * The order must match useSorceryOfNames: 1 is Self, 2 is Enchantment, and 0 or any other
     * value is Refinement.
     */
    static final String[] SON_NAMES = {"§eRefinement", "§dSelf", "§bEnchantment"};

    // ── Mode overrides ────────────────────────────────────────────────────────

    @Override
    public int getModes(ManasSkillInstance instance) { return 5; }

    /**
     * Maps each mode index to its id. Index 0 and any value outside 1 to 4 fall to the coating id.
     */
    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case 1  -> "seraphim.soul_flame";
            case 2  -> "seraphim.soul_blast";
            case 3  -> "seraphim.knowledge_of_destruction";
            case 4  -> "seraphim.sorcery_of_names";
            default -> "seraphim.soul_flame_coating";
        };
    }

    /**
     * Returns false for every entity. The per-tick work is in the package-private tick method,
     * which has no override marker.
     */
    @Override public boolean  canTick(ManasSkillInstance i, LivingEntity e)        { return false; }
    /**
     * Both the framework costs are zero. Each mode charges its own price instead: SE, a cooldown,
     * self damage or a magicule check.
     */
    @Override
    public double getAuraCost(LivingEntity e, ManasSkillInstance i, int mode)      { return 0; }
    @Override
    public double getMagiculeCost(LivingEntity e, ManasSkillInstance i, int mode)  { return 0; }

    // ── Shared helpers ────────────────────────────────────────────────────────

    private void applyLongingHolyBonus(LivingEntity entity) {
        // Returns early when the attribute is missing or the modifier is already present. This
        // makes the per-tick call in tick idempotent, so the bonus is added only once.
        var attr = entity.getAttribute(TensuraAttributes.LIGHT_BOOST);
        if (attr == null || attr.getModifier(LONGING_HOLY_ID) != null) return;
        attr.addOrReplacePermanentModifier(new AttributeModifier(LONGING_HOLY_ID,
                LONGING_HOLY_BONUS - 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    /**
     * Safe to call every tick while not mastered. Removing an id that is absent leaves the
     * attribute unchanged.
     */
    private void removeLongingHolyBonus(LivingEntity entity) {
        var attr = entity.getAttribute(TensuraAttributes.LIGHT_BOOST);
        if (attr != null) attr.removeModifier(LONGING_HOLY_ID);
    }

    /**
     * Follows the same add-once pattern as applyLongingHolyBonus, but with a flat +1.0 value.
     */
    private void applyLongingDegrade(LivingEntity entity) {
        var attr = entity.getAttribute(TensuraAttributes.RESISTANCE_DEGRADATION);
        if (attr == null || attr.getModifier(LONGING_DEGRADE_ID) != null) return;
        attr.addOrReplacePermanentModifier(new AttributeModifier(LONGING_DEGRADE_ID,
                LONGING_DEGRADE_AMOUNT, AttributeModifier.Operation.ADD_VALUE));
    }

    private void removeLongingDegrade(LivingEntity entity) {
        var attr = entity.getAttribute(TensuraAttributes.RESISTANCE_DEGRADATION);
        if (attr != null) attr.removeModifier(LONGING_DEGRADE_ID);
    }

    // ── onEffectAdded / onTakenDamage ─────────────────────────────────────────

    @Override
    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity entity, Entity src, Changeable<MobEffectInstance> effect) {
        // Returning true lets the effect apply. An empty effect, or the skill not being slotted,
        // always allows it. Otherwise only harmful-category effects are refused, and beneficial
        // and neutral ones pass.
        if (effect.isEmpty() || !isInSlot(entity)) return true;
        return effect.get().getEffect().value().getCategory() != MobEffectCategory.HARMFUL;
    }

    @Override
    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity entity, DamageSource src, Changeable<Float> amount) {
        // Cancel all Severance damage
        if (isInSlot(entity) && src.is(TensuraDamageTypes.SEVERANCE)) {
            // The damage is set to zero, but the method still returns true, so handling of the hit
            // continues with 0 damage.
            amount.set(0f);
        }
        return true;
    }

    // ── Active keys ───────────────────────────────────────────────────────────

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // All key actions run on the server only, and only for players, because they use
        // ServerPlayer APIs and the player's persistent data.
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer player)) return;

        // One NBT compound is shared by every mode handler, so their keys must stay distinct.
        CompoundTag pd = player.getPersistentData();
        switch (mode) {
            case 0 -> pressCoating(instance,pd, player);
            case 1 -> cycleSoulFlame(pd, player);
            case 2 -> soulBlast(instance, player);
            // Shift enters Light Spirit and returns. A plain press either starts the charge or, if
            // charging is already underway, fires it early.
            case 3 -> {if (player.isShiftKeyDown()) { LightSpiritTransform.enter(instance, player); return; }else pressKnowledgeOfDestruction(instance, pd, player);}
            case 4 -> {
                // Shift only advances the sub-mode and does not use it. The break leaves the
                // switch before useSorceryOfNames runs.
                if (player.isShiftKeyDown()) { cycleSorceryOfNames(pd, player); break; }
                useSorceryOfNames(instance, pd, player);
            }
        }
    }

    // ── Mode 0 — Soul Flame Coating toggle ───────────────────────────────────
    private void pressCoating(ManasSkillInstance instance, CompoundTag pd, ServerPlayer player) {
        // A missing key reads as false, so the first press turns the coating on.
        boolean active = !pd.getBoolean(PD_COATING_ACTIVE);
        pd.putBoolean(PD_COATING_ACTIVE, active);
        player.displayClientMessage(Component.literal(active
                ? "§f[Soul Flame Coating] §7Blazing white flames wreathe your strikes."
                : "§7[Soul Flame Coating] §8The flames subside."), true);
        // The pitch is 1.5 when turning on and 1.1 when turning off, which keeps the two sounds
        // distinct.
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                active ? TensuraSoundEvents.BUFF_ACTIVATE.get() : TensuraSoundEvents.BUFF_DEACTIVATE.get(),
                ABILITY_SOUND, 1f, active ? 1.5f : 1.1f);
        if (player.level() instanceof ServerLevel sl)
            sl.sendParticles(active ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.SMOKE,
                    player.getX(), player.getY() + 1, player.getZ(), 20, 0.4, 0.6, 0.4, 0.06);
    }

    /** Whether the player has Soul Flame Coating active. Cheap PD read. */
    public static boolean isCoatingActive(Player player) {
        return player.getPersistentData().getBoolean(PD_COATING_ACTIVE);
    }

    /** Splits one damage amount into half Holy damage and half pure Spiritual
     *  Harm. The Holy half uses resistanceBypassLevel(1.0) + barrierBypassLevel(1.0)
     *  and ignores the target's invulnerable frames. */
    static void applyCoatingSplit(ServerPlayer player, LivingEntity target, DamageSource src, float amount) {
        // Even split, for example a 30 damage hit becomes 15 Holy and 15 spiritual.
        float holy  = amount * 0.5f;
        // The spiritual half is applied after the Holy hit and does not depend on whether that hit
        // landed.
        float spirit = amount * 0.5f;
        // Holy half with resistance and barrier bypass
        DamageSource holySrc = TensuraDamageTypes.getEntityDamageSource(
                (ServerLevel) player.level(), TensuraDamageTypes.HOLY_DAMAGE, player);
        ((TensuraDamageSource) holySrc).tensura$setResistanceBypassLevel(1f);
        ((TensuraDamageSource) holySrc).tensura$setBarrierBypassLevel(1f);
        // The target's hurt cooldown is saved and zeroed so the Holy half is not absorbed by the
        // invulnerability window of the hit that triggered it. It is then restored so later hits
        // see the original window.
        int inv = target.invulnerableTime;
        target.invulnerableTime = 0;
        target.hurt(holySrc, holy);
        target.invulnerableTime = inv;
        // Pure Spiritual Harm via TensuraDamageHelper
        TensuraDamageHelper.directSpiritualHurt(target, player, spirit);
        if (player.level() instanceof ServerLevel sl)
            sl.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                    target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(),
                    6, 0.25, 0.35, 0.25, 0.02);
    }

    // ── Mode 1 — Soul Flame sub-modes ────────────────────────────────────────
    private void cycleSoulFlame(CompoundTag pd, ServerPlayer player) {
        // Cycles 0 → 1 → 2 → 0. A stored value outside the range is also pulled back in, for
        // example 5 becomes 0.
        int next = (pd.getInt(PD_SF_SUB) + 1) % 3;
        pd.putInt(PD_SF_SUB, next);
        // Shows the newly chosen sub-mode together with the current and maximum SE.
        player.displayClientMessage(Component.literal(
                String.format("§6[Soul Flame] §r-> %s   §8SE: §f%.0f§8/§f%.0f",
                        SF_NAMES[next], NephilimSkill.getSE(player), NephilimSkill.getMaxSE(player))), true);
    }

    /**
     * Called once per second from tick. Sub-mode 0 does nothing. Sub-mode 1 turns SHP into SE, and
     * any other value turns SE into SHP. Each branch moves exactly one step per call and reports
     * through the action bar when it cannot.
     */
    public static void tickSoulFlame(ManasSkillInstance instance, ServerPlayer player) {
        int sub = player.getPersistentData().getInt(PD_SF_SUB);
        if (sub == 0) return; // Still Soul: passive only

        IExistence existence = TensuraStorages.getExistenceFrom(player);
        // Without an existence storage there is no SHP to read or write, so both exchanges are
        // skipped.
        if (existence == null) return;

        if (sub == 1) {
            // Soul Consumption: SHP → SE
            double shp = existence.getSpiritualHealth();
            if (shp < 1) {
                player.displayClientMessage(Component.literal(
                        "§c[Soul Flame] §7No SHP left! Switch to Still Soul."), true);
                return;
            }
            // The check above guarantees at least 1 SHP, so drain is 1 here and yields 1 × 5 = 5
            // SE.
            double drain = Math.min(1.0, shp); // at most 1 SHP per call
            existence.setSpiritualHealth(shp - drain);
            // markDirty flags the changed existence data after each write.
            existence.markDirty();
            NephilimSkill.addSE(player, drain * SF_CONSUME_SE_PER_SHP);
            if (player.level() instanceof ServerLevel sl)
                sl.sendParticles(ParticleTypes.SOUL,
                        player.getX(), player.getY() + 1, player.getZ(), 5, 0.3, 0.5, 0.3, 0.04);
        } else {
            // Soul Regen: SE → SHP
            double seCost = instance.isMastered(player)
                    ? SF_REGEN_SE_PER_SHP_MASTERED : SF_REGEN_SE_PER_SHP;
            double se = NephilimSkill.getSE(player);
            // While SE is short, this message repeats each second and nothing is spent.
            if (se < seCost) {
                player.displayClientMessage(Component.literal(
                        "§c[Soul Flame] §7Not enough SE to regenerate SHP!"), true);
                return;
            }
            // The SE is spent even when SHP is already full. For example, with a maximum of 50,
            // the value 49.5 rises to 50, and 50 stays at 50.
            NephilimSkill.addSE(player, -seCost);
            double maxShp = player.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH);
            existence.setSpiritualHealth(Math.min(maxShp, existence.getSpiritualHealth() + 1.0));
            existence.markDirty();
            if (player.level() instanceof ServerLevel sl)
                sl.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                        player.getX(), player.getY() + 1, player.getZ(), 5, 0.4, 0.6, 0.4, 0.05);
        }
    }

    // ── Mode 2 — Soul Blast ───────────────────────────────────────────────────
    private void soulBlast(ManasSkillInstance instance, ServerPlayer player) {
        double se   = NephilimSkill.getSE(player);
        // The cost is 5% of current SE, for example 1000 SE costs 50. Below 20 SE the cost is
        // under 1 and the blast is refused. Because the cost is a fraction, it never takes SE to
        // zero.
        double cost = se * BLAST_SE_FRACTION;
        if (cost < 1) {
            player.displayClientMessage(Component.literal("§c[Soul Blast] §7Not enough Soul Essence!"), true);
            return;
        }
        // SE is taken before the target search. The no-target branch refunds this same amount.
        NephilimSkill.addSE(player, -cost);

        double range = 40.0;
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(range));
        // The 40-block ray is shortened to the first solid block it meets, so entities behind
        // walls cannot be chosen.
        BlockHitResult wall = player.level().clip(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (wall.getType() != HitResult.Type.MISS) end = wall.getLocation();
        LivingEntity target = null;
        // Starts beyond any possible hit distance, so the first candidate the ray touches always
        // takes the spot.
        double best = range + 2;

        // The search box is the player's box grown by 42. The player and its allies are excluded.
        // Each candidate's box is grown by 0.5 and tested against the shortened ray, and the
        // closest intersection along the ray wins.
        for (LivingEntity cand : player.level().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(range + 2),
                e -> e != player && !e.isAlliedTo(player))) {
            var hit = cand.getBoundingBox().inflate(0.5).clip(eye, end);
            if (hit.isPresent()) {
                double d = eye.distanceTo(hit.get());
                if (d < best) { best = d; target = cand; }
            }
        }

        if (target == null) {
            player.displayClientMessage(Component.literal("§c[Soul Blast] §7No target in your sights."), true);
            NephilimSkill.addSE(player, cost); // refund
            return;
        }

        // Only resistance bypass is set on this source. Unlike the coating, no barrier bypass is
        // added.
        DamageSource holySrc = TensuraDamageTypes.getEntityDamageSource(
                (ServerLevel) player.level(), TensuraDamageTypes.HOLY_DAMAGE, player);
        ((TensuraDamageSource) holySrc).tensura$setResistanceBypassLevel(1f);
        target.hurt(holySrc, BLAST_HOLY);
        // Direct spiritual harm
        TensuraDamageHelper.directSpiritualHurt(target, player, BLAST_SHP);

        if (player.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                    target.getX(), target.getY() + 1, target.getZ(), 40, 0.6, 0.8, 0.6, 0.15);
            sl.sendParticles(ParticleTypes.END_ROD,
                    target.getX(), target.getY() + 1, target.getZ(), 20, 0.4, 0.6, 0.4, 0.08);
            sl.playSound(null, target.getX(), target.getY(), target.getZ(),
                    TensuraSoundEvents.CAST_LIGHT.get(), ABILITY_SOUND, 1.5f, 1.0f);
        }

        // Mastery is awarded only when a target was actually hit, because the miss branch returns
        // earlier.
        instance.addMasteryPoint(player);
    }

    // ── Mode 3 — Knowledge of Destruction: charge then fire ──────────────────

    private void pressKnowledgeOfDestruction(ManasSkillInstance instance, CompoundTag pd,
                                              ServerPlayer player) {
        // A press while charging fires at the current charge instead of waiting for the maximum.
        if (pd.getBoolean(PD_KOD_ACT)) {
            fireKnowledgeOfDestruction(pd, instance, player);
            return;
        }
        // The cooldown is checked with mode index 3 and only when a new charge starts. Firing is
        // never blocked by it.
        if (instance.onCoolDown(3)) {
            player.displayClientMessage(Component.literal(
                    "§c[Knowledge of Destruction] §7Still on cooldown!"), true);
            return;
        }
        // Charge points are reset to zero so an earlier charge cannot carry over.
        pd.putBoolean(PD_KOD_ACT, true);
        pd.putInt(PD_KOD_PS, 0);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                TensuraSoundEvents.CAST_LIGHT.get(), ABILITY_SOUND, 0.5f, 0.8f);
        player.displayClientMessage(Component.literal(
                "§4[Knowledge of Destruction] §eCharging... §7(forgoing all defenses)"), true);
    }

    /**
     * Runs every tick while PD_KOD_ACT is set. The cap is 10 levels, or 20 once mastered, which is
     * 100 or 200 points. At one point every 5 ticks, a full charge takes 500 or 1000 ticks and
     * then fires on its own.
     */
    static void tickKnowledgeOfDestruction(ManasSkillInstance instance, ServerPlayer player) {
        CompoundTag pd = player.getPersistentData();

        int maxLvl = instance.isMastered(player) ? 20 : 10;
        int maxPS  = maxLvl * 10;

        int ps = pd.getInt(PD_KOD_PS);
        if (player.tickCount % 5 == 0 && ps < maxPS) {
            ps++;
            pd.putInt(PD_KOD_PS, ps);
            if (ps >= maxPS) {
                fireKnowledgeOfDestruction(pd, instance, player);
                return;
            }
        }

        // The preview circle uses a fractional level, for example 37 points draws at 3.7.
        float lvlF = ps / 10f;
        ExplosionCircle.castMagicCircle(5f, lvlF, 21, player.position(), player,
                instance.getOrCreateTag(), instance, 3, Pair.of(0D, 0D));

        // The text updates every other tick and shows whole levels only. For example, 37 points on
        // an unmastered skill shows Lv 3/10 with the bar at 0.3.
        if (player.tickCount % 2 == 0) {
            int lvl = ps / 10;
            player.displayClientMessage(Component.literal(
                    "§4✦ Knowledge of Destruction §7[" + NephilimSkill.buildChargeBar((float) lvl / maxLvl) + "§7] §6Lv " + lvl + "§7/" + maxLvl), true);
        }
    }

    /**
     * Fires at level = points / 10, capped at the maximum. The charge state is cleared first, so
     * even a refused fire ends the charge.
     */
    static void fireKnowledgeOfDestruction(CompoundTag pd, ManasSkillInstance instance, ServerPlayer player) {
        int ps       = pd.getInt(PD_KOD_PS);
        int maxLvl   = instance.isMastered(player) ? 20 : 10;
        int level    = Math.min(ps / 10, maxLvl);

        pd.putBoolean(PD_KOD_ACT, false);
        pd.putInt(PD_KOD_PS, 0);

        // Fewer than 10 points gives level 0. The charge is used up and nothing happens.
        if (level < 1) {
            player.displayClientMessage(Component.literal(
                    "§c[Knowledge of Destruction] §7Not charged enough!"), true);
            return;
        }

        if (!(player.level() instanceof ServerLevel sl)) return;

        // Damage is 100 per level, for example level 7 deals 700.
        float damage = 100f * level;

        // Center explosion
        MagicExplosion center = new MagicExplosion(player.level(), player);
        center.setSecondaryDamage(damage);
        center.setSkill(player, instance, THE_SKILL, 3, level);
        // The size grows by 5 per level up to level 10 and then holds at 50. For example, level 15
        // gives 5 × 10 = 50.
        center.setSize(Math.min(5f * Math.min(level, 10), 50f));
        center.setPos(player.position().add(0, 0.2, 0));
        sl.addFreshEntity(center);

        // Outer ring scales with the charge level
        ExplosionCircle.castMagicCircle(5f * level, level, 21, player.position(),
                player, instance.getOrCreateTag(), instance, 3, Pair.of(0D, 0D));

        sl.playSound(null, player.getX(), player.getY(), player.getZ(),
                TensuraSoundEvents.CAST_LIGHT.get(), ABILITY_SOUND, 2.5f, 0.6f);

        // Self damage is 5% of max health per level, or 2.5% once mastered. A full charge
        // therefore costs 50% in both cases: 10 × 5% or 20 × 2.5%.
        float selfPct = instance.isMastered(player) ? 0.025f : 0.05f;
        player.hurt(player.damageSources().magic(), player.getMaxHealth() * selfPct * level);

        player.displayClientMessage(Component.literal(String.format(
                "§4[Knowledge of Destruction] §6Lv %d §eDmg: §f%.0f", level, damage)), false);
        // The cooldown is 600 plus 50 per level, for example 1100 at level 10, and is stored under
        // mode index 3.
        instance.setCoolDown(600 + level * 50, 3);
        instance.addMasteryPoint(player);
    }

    // ── Mode 4 — Sorcery of Names ─────────────────────────────────

    private void cycleSorceryOfNames(CompoundTag pd, ServerPlayer player) {
        // Cycles the sub-mode 0 → 1 → 2 → 0 without using it.
        int next = (pd.getInt(PD_SON_SUB) + 1) % 3;
        pd.putInt(PD_SON_SUB, next);
        player.displayClientMessage(Component.literal(
                "§d[Sorcery of Names] §r-> " + SON_NAMES[next]), true);
    }

    private void useSorceryOfNames(ManasSkillInstance instance, CompoundTag pd, ServerPlayer player) {
        int sub = pd.getInt(PD_SON_SUB);
        switch (sub) {
            case 1 -> sorceryOfSelf(instance, player);
            case 2 -> sorceryOfEnchantment(instance, player);
            // Sub-mode 0 and any out-of-range stored value both open the refining screen.
            default -> openRefiningMenu(player, instance); // Refinement: open the refining screen
        }
    }

    // ── Sorcery of Self ───────────────────────────────────────────────────────
    // Sends the player (or, when mastered, another player in the line of sight)
    // to the White Soul Sea and saves the return point. Used inside the White
    // Soul Sea, it brings the player back.
    private void sorceryOfSelf(ManasSkillInstance instance, ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) return;
        // Inside the White Soul Sea, the same key returns the caster instead of sending anyone.
        if (level.dimension() == ModDimensions.WHITE_SOUL_SEA) {
            returnFromSoulSea(instance, level, player);
            return;
        }
        ServerPlayer target = player;
        // Once mastered, the target is the first other online player, in player-list order, whose
        // box grown by 0.5 crosses a 20-block look ray. If none matches, the caster goes.
        if (instance.isMastered(player)) {
            Vec3 eye = player.getEyePosition();
            Vec3 end = eye.add(player.getLookAngle().scale(20.0D));
            for (ServerPlayer other : level.getServer().getPlayerList().getPlayers()) {
                if (other == player) continue;
                if (other.getBoundingBox().inflate(0.5).clip(eye, end).isPresent()) { target = other; break; }
            }
        }
        ServerLevel dest = level.getServer().getLevel(ModDimensions.WHITE_SOUL_SEA);
        // If the destination dimension cannot be found, the method returns before any return point
        // is written.
        if (dest == null) return;
        Level originLevel = target.level();
        CompoundTag rpd = target.getPersistentData();
        // The origin is saved on the target's own data, so returnFromSoulSea can later bring that
        // player back.
        rpd.putString(PD_SORCERY_RETURN_DIM, originLevel.dimension().location().toString());
        rpd.putDouble(PD_SORCERY_RETURN_X, target.getX());
        rpd.putDouble(PD_SORCERY_RETURN_Y, target.getY());
        rpd.putDouble(PD_SORCERY_RETURN_Z, target.getZ());
        rpd.putFloat(PD_SORCERY_RETURN_YAW, target.getYRot());
        rpd.putFloat(PD_SORCERY_RETURN_PITCH, target.getXRot());
        double landingY = 100.0;
        level.sendParticles(ParticleTypes.END_ROD, target.getX(), target.getY() + 1.0D, target.getZ(), 30, 0.4D, 0.7D, 0.4D, 0.1D);
        level.playSound(null, target.getX(), target.getY(), target.getZ(), TensuraSoundEvents.CAST_LIGHT.get(), ABILITY_SOUND, 1.2F, 1.1F);
        // Everyone arrives at the fixed point x 0.5, y 100, z 0.5, and the target keeps its
        // current rotation.
        target.teleportTo(dest, 0.5D, landingY, 0.5D, target.getYRot(), target.getXRot());
        target.displayClientMessage(Component.literal("§b§lThe White Soul Sea§r §7stretches out beneath endless sun."), false);
        // After teleportTo, the target's coordinates are the landing point, so these effects
        // appear on arrival.
        dest.sendParticles(ParticleTypes.END_ROD, target.getX(), target.getY() + 1.0D, target.getZ(), 30, 0.4D, 0.7D, 0.4D, 0.1D);
        dest.playSound(null, target.getX(), target.getY(), target.getZ(), TensuraSoundEvents.CAST_LIGHT.get(), ABILITY_SOUND, 1.2F, 1.4F);
        // Mastery goes to the caster, even when another player was sent.
        instance.addMasteryPoint(player);
    }

    private void returnFromSoulSea(ManasSkillInstance instance, ServerLevel soulSea, ServerPlayer player) {
        CompoundTag rpd = player.getPersistentData();
        // Defaults to the overworld spawn column and the current rotation. A saved return point
        // replaces both.
        ServerLevel returnLevel = soulSea.getServer().overworld();
        double rx;
        double ry;
        double rz;
        float ryaw = player.getYRot();
        float rpitch = player.getXRot();
        if (rpd.contains(PD_SORCERY_RETURN_DIM)) {
            ResourceKey<Level> dimKey = ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.parse(rpd.getString(PD_SORCERY_RETURN_DIM)));
            ServerLevel savedLevel = soulSea.getServer().getLevel(dimKey);
            // If the saved dimension no longer resolves, the overworld is used, but with the saved
            // coordinates and rotation.
            if (savedLevel != null) returnLevel = savedLevel;
            rx        = rpd.getDouble(PD_SORCERY_RETURN_X);
            ry      = rpd.getDouble(PD_SORCERY_RETURN_Y);
            rz        = rpd.getDouble(PD_SORCERY_RETURN_Z);
            ryaw      = rpd.getFloat(PD_SORCERY_RETURN_YAW);
            rpitch    = rpd.getFloat(PD_SORCERY_RETURN_PITCH);
        } else {
            BlockPos spawn = returnLevel.getSharedSpawnPos();
            rx        = spawn.getX() + 0.5D;
            // Without a saved point, the player lands one block above the top motion-blocking
            // block of the spawn column.
            ry      = (returnLevel.getHeight(Heightmap.Types.MOTION_BLOCKING, spawn.getX(), spawn.getZ()) + 1);
            rz        = spawn.getZ() + 0.5D;
        }
        soulSea.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.0D, player.getZ(), 30, 0.4D, 0.7D, 0.4D, 0.1D);
        soulSea.playSound(null, player.getX(), player.getY(), player.getZ(), TensuraSoundEvents.CAST_LIGHT.get(), ABILITY_SOUND, 1.2F, 0.9F);
        // The saved keys are not removed, so a later return without a new send reuses the same
        // point.
        player.teleportTo(returnLevel, rx, ry, rz, ryaw, rpitch);
        player.displayClientMessage(Component.literal("§b[Sorcery of Self] §7You step back out of the White Soul Sea."), false);
        returnLevel.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.0D, player.getZ(), 30, 0.4D, 0.7D, 0.4D, 0.1D);
        returnLevel.playSound(null, player.getX(), player.getY(), player.getZ(), TensuraSoundEvents.CAST_LIGHT.get(), ABILITY_SOUND, 1.2F, 1.0F);
        instance.addMasteryPoint(player);
    }

    // ── Sorcery of Enchantment ────────────────────────────────────────────────
    // Holding a cursed item: one curse is stripped from it, provided the
    // player is not out of ENCHANT_REVERSAL_MP magicules.
    private void sorceryOfEnchantment(ManasSkillInstance instance, ServerPlayer player) {
        ItemStack stack = player.getMainHandItem();
        // An empty hand stops before the magicule check.
        if (stack.isEmpty()) {
            player.displayClientMessage(Component.literal("§7Hold the cursed item you want to bless."), true);
            return;
        }
        if (EnergyHelper.isOutOfEnergy(player, 0.0D, ENCHANT_REVERSAL_MP)) {
            player.displayClientMessage(Component.literal(String.format(
                    "§c[Sorcery of Enchantment] §7Needs %.0f MP.", ENCHANT_REVERSAL_MP)), true);
            return;
        }
        // Null means the stack has no enchantments component, which is handled the same as having
        // no curse.
        ItemEnchantments enchants = stack.get(DataComponents.ENCHANTMENTS);
        if (enchants == null) {
            player.displayClientMessage(Component.literal("§7That item carries no curse."), true);
            return;
        }
        // Picks the first curse-tagged entry in the set's iteration order. Only that one
        // enchantment is removed per use.
        var curses = enchants.entrySet().stream().filter(e -> e.getKey().is(net.minecraft.tags.EnchantmentTags.CURSE)).findFirst();
        if (curses.isEmpty()) {
            player.displayClientMessage(Component.literal("§7That item carries no curse."), true);
            return;
        }
        // Item components are immutable, so the enchantments are copied into a mutable builder,
        // the chosen curse is removed, and the result is written back with stack.set.
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(enchants);
        mutable.removeIf(holder -> holder.is(net.minecraft.tags.EnchantmentTags.CURSE) && holder.equals(curses.get().getKey()));
        stack.set(DataComponents.ENCHANTMENTS, mutable.toImmutable());
        player.displayClientMessage(Component.literal("§b[Sorcery of Enchantment] §7A remembered curse unravels into a blessing."), false);
        if (player.level() instanceof ServerLevel sl)
            sl.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.0D, player.getZ(), 30, 0.4D, 0.6D, 0.4D, 0.1D);
        instance.addMasteryPoint(player);
    }

    // ── onDamageEntity — Soul Flame Coating hit split ────────────────────────
    @Override
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner,
                                  LivingEntity target, DamageSource src, Changeable<Float> amount) {
        // Only server-side players can use the split, because directSpiritualHurt is given a
        // ServerPlayer as the attacker.
        if (!(owner instanceof ServerPlayer sp)) return true;
        if (!isCoatingActive(sp) || !isInSlot(owner)) return true;

        float total = amount.get();
        // For example, a 20 damage hit stays as a 10 damage hit, and 10 more goes through as
        // spiritual harm.
        float half  = total * 0.5f;

        // The incoming hit keeps only half its damage
        amount.set(half);

        // Mark the source so it bypasses resistances and barriers.
        ((TensuraDamageSource) src).tensura$setResistanceBypassLevel(1f);
        ((TensuraDamageSource) src).tensura$setBarrierBypassLevel(1f);

        // Other half as pure Spiritual Harm, with the player as attacker
        TensuraDamageHelper.directSpiritualHurt(target, sp, half);
        return true;
    }

    // ── Passive tick ─────────────────────────────────────────────────────────

    private static final ResourceLocation MASTERY_ID  = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "seraphim_knowledge_mastery");
    private static final ResourceLocation LEARNING_ID = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "seraphim_knowledge_learning");

    /**
     * The order matters. Refining, crafting, Light Spirit and the coating visuals run even when
     * the skill is unslotted. Everything after the slot check, including the charge, Soul Flame
     * and upkeep, stops while it is unslotted.
     */
    void tick(ManasSkillInstance instance, ServerPlayer player) {
        // Refining / repeat-crafting tick regardless of slot
        onRefiningTick(instance, player);
        onRepeatCraftingTick(instance, player);

        // Light Spirit state, once per second
        if (player.tickCount % 20 == 0) LightSpiritTransform.tick(instance, player);

        // Coating aura visuals every 4 ticks
        if (isCoatingActive(player) && player.tickCount % 4 == 0) coatingAuraTick(player);

        // Leaving the slot clears the passives and returns before any passive is reapplied.
        if (!isInSlot(player)) {
            clearPassivesOnUnslot(instance, player);
            return;
        }
        markPassivesApplied(instance);

        // Checked every tick, so the two mastery modifiers appear or disappear as soon as mastery
        // changes.
        if (instance.isMastered(player)) {
            applyLongingHolyBonus(player);
            applyLongingDegrade(player);
        } else {
            removeLongingHolyBonus(player);
            removeLongingDegrade(player);
        }

        // Mastery/learning gain: 7 at 0 SE, rising to 16 at 3000 SE or more.
        double se    = NephilimSkill.getSE(player);
        // The gain scales linearly from 7 to 16 with SE up to 3000. For example, 1500 SE gives 7 +
        // 0.5 × 9 = 11.5.
        double bonus = 7.0 + Math.min(1.0, se / 3000.0) * 9.0;
        setAttr(player, TensuraAttributes.ABILITY_MASTERY_GAIN,  MASTERY_ID,  bonus);
        setAttr(player, TensuraAttributes.ABILITY_LEARNING_GAIN, LEARNING_ID, bonus);

        // Once per second, every living monster within 24 blocks that has no target turns on the
        // player.
        if (player.tickCount % 20 == 0) aggroNearbyMobs(player);

        if (pdKoDActive(player)) tickKnowledgeOfDestruction(instance, player);

        // SF sub-modes tick at 1/sec
        if (player.tickCount % 20 == 0) {
            tickSoulFlame(instance, player);

            // Coating upkeep — drain SE; deactivate if dry
            if (isCoatingActive(player)) {
                // If SE is below the fee, the coating switches off without charging. For example,
                // with 120 SE and no mastery, 100 is paid and 20 is left, and the next second the
                // coating ends.
                double cost = instance.isMastered(player)
                        ? COATING_UPKEEP_SE_MASTERED : COATING_UPKEEP_SE;
                if (NephilimSkill.getSE(player) < cost) {
                    player.getPersistentData().putBoolean(PD_COATING_ACTIVE, false);
                    player.displayClientMessage(Component.literal(
                            "§7[Soul Flame Coating] §8The flames gutter out -- no more SE."), true);
                } else {
                    NephilimSkill.addSE(player, -cost);
                }
            }
        }
    }

    /** 3 orbiting wisps + 1 totem puff per call — visible "the blade is burning" */
    private void coatingAuraTick(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel sl)) return;
        // The orbit radius is just outside the body, for example 0.6 × 0.6 + 0.15 = 0.51 for a
        // 0.6-wide player.
        double r = player.getBbWidth() * 0.6 + 0.15;
        double h = player.getBbHeight();
        for (int i = 0; i < 3; i++) {
            // The angle advances 0.35 radians per tick, and the three wisps sit 2π/3 apart.
            double a  = player.tickCount * 0.35 + i * (2 * Math.PI / 3);
            double ox = Math.cos(a) * r;
            double oz = Math.sin(a) * r;
            // Height climbs in tenths of a block and wraps at the body height. For example, a 1.8
            // tall body gives heights from 0 to 1.7. The i × 7 term offsets the three wisps
            // vertically.
            double oy = player.getY() + ((player.tickCount / 2 + i * 7) % (int)(h * 10)) / 10.0;
            sl.sendParticles(ParticleTypes.END_ROD, player.getX() + ox, oy, player.getZ() + oz,
                    1, 0, 0, 0, 0);
        }
        // one totem particle around the body
        sl.sendParticles(ParticleTypes.TOTEM_OF_UNDYING,
                player.getX(), player.getY() + h * 0.5, player.getZ(),
                1, player.getBbWidth() * 0.4, h * 0.4, player.getBbWidth() * 0.4, 0);
    }

    private boolean pdKoDActive(ServerPlayer player) {
        return player.getPersistentData().getBoolean(PD_KOD_ACT);
    }

    /**
     * Removes the modifier and then adds it again, so the value set each tick replaces the
     * previous one instead of stacking.
     */
    private void setAttr(ServerPlayer player, net.minecraft.core.Holder<Attribute> attr, ResourceLocation id, double value) {
        var inst = player.getAttribute(attr);
        if (inst == null) return;
        inst.removeModifier(id);
        inst.addOrReplacePermanentModifier(new AttributeModifier(id, value, AttributeModifier.Operation.ADD_VALUE));
    }

    /**
     * Targets are taken only from monsters that have no target and are alive. Alliance is not
     * checked here.
     */
    private void aggroNearbyMobs(ServerPlayer player) {
        double radius = 24.0;
        for (net.minecraft.world.entity.monster.Monster mob : player.level().getEntitiesOfClass(
                net.minecraft.world.entity.monster.Monster.class,
                player.getBoundingBox().inflate(radius),
                e -> e.getTarget() == null && e.isAlive()))
            mob.setTarget(player);
    }

    /**
     * Removes the two Longing modifiers from any entity. The gain modifiers are removed only from
     * server players, matching where tick adds them.
     */
    @Override
    protected void clearOwnerPassives(ManasSkillInstance instance, LivingEntity entity) {
        removeLongingHolyBonus(entity);
        removeLongingDegrade(entity);
        if (entity instanceof ServerPlayer sp) {
            var m = sp.getAttribute(TensuraAttributes.ABILITY_MASTERY_GAIN);
            if (m != null) m.removeModifier(MASTERY_ID);
            var l = sp.getAttribute(TensuraAttributes.ABILITY_LEARNING_GAIN);
            if (l != null) l.removeModifier(LEARNING_ID);
        }
    }

    /**
     * After the base handling, the coating flag is cleared on the server so isCoatingActive reads
     * false for this player.
     */
    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onForgetSkill(instance, entity);
        if (entity.level().isClientSide) return;
        if (entity instanceof Player player) {
            player.getPersistentData().putBoolean(PD_COATING_ACTIVE, false);
        }
    }
}
