/*
 * Grants a unique skill's attribute bonuses and runs its three cast modes on the server. Learning,
 * respawn and every server tick reapply four always-on modifiers under fixed ids, and the slotted
 * bonuses are rewritten each tick while the skill is in a slot and stripped through
 * clearOwnerPassives otherwise. onPressed dispatches the mode 0 and mode 1 casts, and onHeld
 * charges mode 2 until its cast time and then lands the verdict. The draught stores a game-time
 * deadline in the instance tag, which onDamageEntity reads to scale outgoing damage. Cooldown
 * slots 0, 1 and 2 match the mode numbers.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import com.daltario.tensura_minesura.registry.sound.ModSounds;
import com.mojang.datafixers.util.Pair;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.entity.projectile.magic.FloatSphereProjectile;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.effect.EffectStorage;
import io.github.manasmods.tensura.util.AttributeHelper;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Mimir's Counsel. Permanent mastery, learning and regeneration bonuses; while slotted it adds
 * chant speed, analysis, presence sense and dodge bonuses, plus a magic cost cut while toggled.
 * Modes: Rune Bullet, Draught of the Well and the held Mimir's Verdict.
 */
public class MimirsCounselSkill extends BaseUniqueSkill {

    /**
     * Every modifier id is built in the tensura_minesura namespace. setAttr replaces by id and
     * removeAttr removes by id, so each id must stay distinct per attribute, or one bonus would
     * overwrite another.
     */
    private static ResourceLocation rl(String path) {
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", path);
    }

    // Attribute-modifier ids.
    private static final ResourceLocation MASTERY_ID = rl("mimir_mastery");
    private static final ResourceLocation LEARNING_ID = rl("mimir_learning");
    private static final ResourceLocation MP_REGEN_ID = rl("mimir_magicule_regen");
    private static final ResourceLocation AP_REGEN_ID = rl("mimir_aura_regen");
    private static final ResourceLocation CHANT_ID = rl("mimir_chant");
    private static final ResourceLocation COST_ID = rl("mimir_magic_cost");
    /**
     * Unlike the other ids, this one is handed to AttributeHelper's analysis add and remove calls,
     * not to setAttr.
     */
    private static final ResourceLocation ANALYSIS_ID = rl("mimir_analysis");
    private static final ResourceLocation NEGATE_ID = rl("mimir_dodge_negate");
    private static final ResourceLocation DODGE_M_ID = rl("mimir_dodge_melee");
    private static final ResourceLocation DODGE_P_ID = rl("mimir_dodge_proj");

    // Turquoise-blue well light.
    private static final DustParticleOptions WELL_DUST =
            new DustParticleOptions(new org.joml.Vector3f(0.16F, 0.62F, 0.68F), 1.2F);
    /**
     * This lighter, larger dust marks the bullet cast, the rune chain payoff and the verdict,
     * while WELL_DUST marks the ambient tick and the draught.
     */
    private static final DustParticleOptions RUNE_DUST =
            new DustParticleOptions(new org.joml.Vector3f(0.55F, 0.9F, 0.95F), 1.4F);

    // The four true passives and the slotted bonuses.
    private static final double GAIN_BONUS = 0.5 * 18.0;            // mastery & learning gain
    /**
     * These evaluate to 9.0 gain, 4.0 regen, 2.0 chant, -0.5 cost and 30.0 presence sense. setAttr
     * always uses ADD_VALUE, so each is a flat addition to the attribute, not a scaling of it.
     */
    private static final double REGEN_BONUS = 0.5 * 8.0;            // Magicule & Aura regen
    private static final double CHANT_BONUS = 0.5 * 4.0;            // chant speed
    private static final double COST_CUT = -0.25 * 2.0;             // magic cost
    /**
     * Once mastered, the cost cut deepens from -0.5 to -0.66. onTick picks the value each tick, so
     * mastery takes effect without re-toggling.
     */
    private static final double COST_CUT_MASTERED = -0.66;          // magic cost at mastery
    private static final double PRESENCE_SENSE = 15.0 * 2.0;        // presence sense

    // Dodge negation and self-dodge chances.
    private static final double DODGE_NEGATE = 0.25 * 2.0;          // 50%
    /**
     * These are also flat additions: 0.5 to dodge negation and 0.1 to each auto-dodge chance.
     */
    private static final double SELF_DODGE = 0.05 * 2.0;            // 10%

    // Rune Bullet / Draught / Verdict.
    private static final float RUNE_PAYOFF = 0.55f;                 // share of the hit dealt on the third chained hit
    /**
     * These are the second energy argument to isOutOfEnergy, with 0.0 in the first. The verdict
     * cost is also handed to the magic circle while charging.
     */
    private static final double BULLET_MP = 1500.0;
    private static final double VERDICT_MP = 12000.0;
    /**
     * Each value is passed to setCoolDown with the mode index as its slot, so the three modes cool
     * down independently.
     */
    private static final int BULLET_CD = 6, DRAUGHT_CD = 90, VERDICT_CD = 45;
    private static final float BULLET_DAMAGE = 90f;
    private static final float DRAUGHT_HP_COST = 0.25f;             // fraction of current health
    private static final float DRAUGHT_REFILL = 0.40f;
    /**
     * This one duration drives both the insight deadline in game time and the two potion effects,
     * so both last 600 ticks, 30 seconds at the normal 20 ticks per second.
     */
    private static final int DRAUGHT_TICKS = 600;
    private static final float DRAUGHT_DAMAGE = 1.20f;
    /**
     * The hold must reach this many ticks before the verdict lands. Once mastered, it takes 30
     * ticks instead of 50.
     */
    private static final int VERDICT_CAST = 50, VERDICT_CAST_MASTERED = 30;
    private static final double VERDICT_RANGE = 12.0;
    /**
     * Damage is the larger of 300 and a quarter of the target's max spiritual health. A target
     * with 2000 max takes 500, and one with 800 takes max(300, 200) = 300.
     */
    private static final float VERDICT_MIN_SHP = 300f, VERDICT_SHP_SHARE = 0.25f;
    private static final float VERDICT_INSANITY_CHANCE = 0.25f, VERDICT_INSANITY_CHANCE_LOW = 0.50f;
    /**
     * This key holds an absolute game time, not a countdown, so no tick has to decrement it.
     */
    private static final String TAG_INSIGHT_UNTIL = "MimirInsightUntil";

    /**
     * getModeId maps 1 and 2 to names, and any other value, including 0, falls to rune_bullet.
     */
    @Override public int getModes(ManasSkillInstance instance) { return 3; }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case 1 -> "draught_of_the_well";
            case 2 -> "mimirs_verdict";
            default -> "rune_bullet";
        };
    }

    /**
     * The base costs are zero because each cast checks energy itself, through isOutOfEnergy or the
     * magic circle.
     */
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) { return true; }
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) { return true; }
    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) { return 0.0; }
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) { return 0.0; }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onLearnSkill(instance, entity);
        // The modifiers are written at learn time, so they exist before the first tick.
        applyTruePassives(entity);
    }

    @Override
    public void onRespawn(ManasSkillInstance instance, net.minecraft.server.level.ServerPlayer player, boolean endConquered) {
        super.onRespawn(instance, player, endConquered);
        // When endConquered is true, nothing is rewritten here. onTick still reapplies the
        // passives on the next server tick.
        if (endConquered) return;
        applyTruePassives(player);
    }

    /** The four learner's gains — constant for anyone who carries the skill, unslotted or not. */
    private void applyTruePassives(LivingEntity entity) {
        // addOrReplacePermanentModifier keys on the id, so the per-tick calls from onTick never
        // stack the bonus.
        setAttr(entity, TensuraAttributes.ABILITY_MASTERY_GAIN, MASTERY_ID, GAIN_BONUS);
        setAttr(entity, TensuraAttributes.ABILITY_LEARNING_GAIN, LEARNING_ID, GAIN_BONUS);
        setAttr(entity, TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER, MP_REGEN_ID, REGEN_BONUS);
        setAttr(entity, TensuraAttributes.AURA_REGENERATION_MULTIPLIER, AP_REGEN_ID, REGEN_BONUS);
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        // Attributes are only written on the server, and client ticks do nothing.
        if (entity.level().isClientSide) return;
        applyTruePassives(entity);
        // Slot-bound passives are stripped when the skill is unslotted.
        if (!isInSlot(entity)) { clearPassivesOnUnslot(instance, entity); return; }
        // This is reached only when slotted, after the unslot branch has returned.
        markPassivesApplied(instance);

        setAttr(entity, TensuraAttributes.CHANT_SPEED, CHANT_ID, CHANT_BONUS);
        // Analysis goes only to server players. The values 2 and 25 are passed to the helper as
        // they stand.
        if (entity instanceof net.minecraft.server.level.ServerPlayer sp)
            AttributeHelper.addAnalysisAttributes(sp, 2, 25, ANALYSIS_ID);
        // The helper takes an amount, not an id. clearOwnerPassives removes the same
        // PRESENCE_SENSE value, so the two calls must keep matching amounts.
        AttributeHelper.addPresenceSense(entity, PRESENCE_SENSE);
        setAttr(entity, TensuraAttributes.DODGE_NEGATE_CHANCE, NEGATE_ID, DODGE_NEGATE);
        setAttr(entity, TensuraAttributes.AUTO_MELEE_DODGE_CHANCE, DODGE_M_ID, SELF_DODGE);
        setAttr(entity, TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE, DODGE_P_ID, SELF_DODGE);
        // Magic cost cut only while toggled.
        if (instance.isToggled())
            setAttr(entity, TensuraAttributes.MAGIC_COST_MULTIPLIER, COST_ID,
                    instance.isMastered(entity) ? COST_CUT_MASTERED : COST_CUT);
        else removeAttr(entity, TensuraAttributes.MAGIC_COST_MULTIPLIER, COST_ID);

        // Every 30 ticks, two dust particles appear at the feet as an ambient marker.
        if (entity.tickCount % 30 == 0 && entity.level() instanceof ServerLevel sl)
            sl.sendParticles(WELL_DUST, entity.getX(), entity.getY() + 0.1, entity.getZ(),
                    2, 0.3, 0.05, 0.3, 0.0);
    }

    /**
     * This mirrors every slot-bound write in onTick but leaves the four true passives alone. Any
     * new slotted modifier needs its removal added here.
     */
    @Override
    protected void clearOwnerPassives(ManasSkillInstance instance, LivingEntity entity) {
        removeAttr(entity, TensuraAttributes.CHANT_SPEED, CHANT_ID);
        removeAttr(entity, TensuraAttributes.MAGIC_COST_MULTIPLIER, COST_ID);
        removeAttr(entity, TensuraAttributes.DODGE_NEGATE_CHANCE, NEGATE_ID);
        removeAttr(entity, TensuraAttributes.AUTO_MELEE_DODGE_CHANCE, DODGE_M_ID);
        removeAttr(entity, TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE, DODGE_P_ID);
        AttributeHelper.removePresenceSense(entity, PRESENCE_SENSE);
        if (entity instanceof net.minecraft.server.level.ServerPlayer sp)
            AttributeHelper.removeAnalysisAttributes(sp, true, true, true, ANALYSIS_ID);
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        // The base class runs first. The attribute removal then happens only on the server, which
        // is where onTick wrote the modifiers.
        super.onForgetSkill(instance, entity);
        if (entity.level().isClientSide) return;
        removeAttr(entity, TensuraAttributes.ABILITY_MASTERY_GAIN, MASTERY_ID);
        removeAttr(entity, TensuraAttributes.ABILITY_LEARNING_GAIN, LEARNING_ID);
        removeAttr(entity, TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER, MP_REGEN_ID);
        removeAttr(entity, TensuraAttributes.AURA_REGENERATION_MULTIPLIER, AP_REGEN_ID);
    }

    // -------------------------------------------------------------------------------------------
    // Events
    // -------------------------------------------------------------------------------------------

    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target,
                                  DamageSource source, Changeable<Float> amount) {
        // Unslotted, damage passes unchanged, since returning true leaves the event running.
        if (!isInSlot(owner)) return true;
        // While the draught's insight lasts, all outgoing damage is boosted.
        if (owner.level().getGameTime() < instance.getOrCreateTag().getLong(TAG_INSIGHT_UNTIL))
            amount.set(amount.get() * DRAUGHT_DAMAGE);

        // The Rune Chain: every third physical hit adds a bonus magic hit.
        if (TensuraDamageHelper.isPhysicalOrBattlewill(source, owner)) {
            // The counter is stored under "runeChain", and the payoff compares it to CHAIN_MAX.
            // The bonus is 0.55 of the amount after any draught boost: a 40 hit under insight
            // becomes 48, which adds 26.4 magic damage.
            int beat = advanceChain(instance, owner, "runeChain");
            if (beat >= CHAIN_MAX) {
                bonusElementalHit(instance, owner, target, TensuraDamageTypes.MAGIC_GENERIC,
                        0, amount.get() * RUNE_PAYOFF);
                owner.level().playSound(null, owner.getX(), owner.getY(), owner.getZ(),
                        ModSounds.MIMIR_RUNE.get(), TensuraSkill.ABILITY_SOUND, 1.5F, 1.0F);
                if (owner.level() instanceof ServerLevel sl) {
                    sl.sendParticles(RUNE_DUST, target.getX(), target.getY() + target.getBbHeight() * 0.6,
                            target.getZ(), 18, 0.3, 0.45, 0.3, 0.05);
                    sl.sendParticles(ParticleTypes.ENCHANT, target.getX(), target.getEyeY(), target.getZ(), 10, 0.25, 0.3, 0.25, 0.3);
                }
                // The reset comes only after a payoff, so the count starts over for the next
                // chain.
                resetChain(instance, "runeChain");
            }
        }
        return true;
    }

    // -------------------------------------------------------------------------------------------
    // Casts
    // -------------------------------------------------------------------------------------------

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Casting runs on the server only. Mode 2 is driven by onHeld, which is why the default
        // branch does nothing.
        if (entity.level().isClientSide) return;
        switch (mode) {
            case 0 -> { if (!instance.onCoolDown(0)) runeBullet(instance, entity); }
            case 1 -> { if (!instance.onCoolDown(1)) draughtOfTheWell(instance, entity); }
            default -> {}
        }
    }

    private void runeBullet(ManasSkillInstance instance, LivingEntity entity) {
        // Energy is checked before anything spawns. A failed check leaves no projectile, no
        // mastery point and no cooldown.
        if (!(entity.level() instanceof ServerLevel level)) return;
        if (EnergyHelper.isOutOfEnergy(entity, 0.0, BULLET_MP)) return;
        Vec3 look = entity.getLookAngle();
        FloatSphereProjectile bullet = new FloatSphereProjectile(level, entity);
        bullet.setElementalAttack(false);
        bullet.setElement(io.github.manasmods.tensura.ability.magic.Element.UNIDENTIFIED);
        bullet.setSpeed(1.8f);
        bullet.setSize(0.8f);
        bullet.setDamage(BULLET_DAMAGE);
        bullet.setNoGravity(true);
        bullet.setLife(60);
        // This links the projectile to this skill instance and mode 0.
        bullet.setSkill(entity, instance, this, 0);
        // The spawn sits half the caster's width plus 0.5 along the look vector, so width 0.6
        // gives 0.8 blocks. Only x and z of the offset are used, and height is the eye level minus
        // 0.1.
        Vec3 offset = look.scale(entity.getBbWidth() / 2.0 + 0.5);
        bullet.setPos(entity.getX() + offset.x, entity.getEyeY() - 0.1, entity.getZ() + offset.z);
        bullet.shootFromRot(look);
        level.addFreshEntity(bullet);
        level.sendParticles(RUNE_DUST, entity.getX(), entity.getEyeY(), entity.getZ(), 12, 0.25, 0.25, 0.25, 0.05);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                ModSounds.MIMIR_BULLET.get(), TensuraSkill.ABILITY_SOUND, 1.4F, 1.0F);
        // Mastery and cooldown are set only after a successful launch.
        instance.addMasteryPoint(entity);
        instance.setCoolDown(BULLET_CD, 0);
    }

    private void draughtOfTheWell(ManasSkillInstance instance, LivingEntity entity) {
        // The toll is a quarter of current health. At 20 health it is 5, leaving 15. At 1.2 health
        // it is 0.3, leaving 0.9, so the cast is refused. In effect, any health below 4/3 is
        // refused.
        float toll = entity.getHealth() * DRAUGHT_HP_COST;
        if (entity.getHealth() - toll < 1.0f) {
            // Refuse if the health toll would leave less than one health.
            if (entity instanceof Player p)
                p.displayClientMessage(Component.translatable("tensura_minesura.mimir.too_weak")
                        .withStyle(ChatFormatting.AQUA), true);
            return;
        }
        entity.setHealth(entity.getHealth() - toll);
        // With no existence storage, health is still paid and the insight still set, but the
        // refill is skipped.
        var ex = io.github.manasmods.tensura.storage.TensuraStorages.getExistenceFrom(entity);
        if (ex != null) {
            double maxMp = EnergyHelper.getMaxMagicule(entity), maxAp = EnergyHelper.getMaxAura(entity);
            // The refill is 40% of max, capped at max. With max 1000 and current 800, this gives
            // min(1000, 1200) = 1000.
            ex.setMagicule(Math.min(maxMp, ex.getMagicule() + maxMp * DRAUGHT_REFILL));
            ex.setAura(Math.min(maxAp, ex.getAura() + maxAp * DRAUGHT_REFILL));
            ex.markDirty();
        }
        // The deadline is absolute game time, which onDamageEntity compares against. markDirty
        // flags the changed tag.
        instance.getOrCreateTag().putLong(TAG_INSIGHT_UNTIL, entity.level().getGameTime() + DRAUGHT_TICKS);
        instance.markDirty();
        // Amplifier 1 gives Haste II and amplifier 0 gives Speed I. The flags give non-ambient
        // effects with hidden particles and a shown icon.
        entity.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, DRAUGHT_TICKS, 1, false, false, true));
        entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, DRAUGHT_TICKS, 0, false, false, true));
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                ModSounds.MIMIR_DRAUGHT.get(), TensuraSkill.ABILITY_SOUND, 1.5F, 1.0F);
        shake(entity, 8.0, 0.03f, 12);
        if (entity.level() instanceof ServerLevel sl) {
            // The angle steps by π/20, so 40 particles make two full turns of radius 0.9. Height
            // rises linearly to the bounding-box top, tracing a two-turn helix.
            for (int i = 0; i < 40; i++) {
                double a = i * Math.PI / 20.0;
                sl.sendParticles(WELL_DUST, entity.getX() + Math.cos(a) * 0.9, entity.getY() + (i / 40.0) * entity.getBbHeight(),
                        entity.getZ() + Math.sin(a) * 0.9, 1, 0.02, 0.02, 0.02, 0.0);
            }
            sl.sendParticles(ParticleTypes.ENCHANT, entity.getX(), entity.getEyeY(), entity.getZ(), 30, 0.4, 0.5, 0.4, 0.6);
        }
        instance.addMasteryPoint(entity);
        instance.setCoolDown(DRAUGHT_CD, 1);
    }

    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // Other modes and cooldown end the hold at once by returning false.
        if (mode != 2) return false;
        if (instance.onCoolDown(2)) return false;
        int castTime = instance.isMastered(entity) ? VERDICT_CAST_MASTERED : VERDICT_CAST;
        if (entity instanceof Player p)
            p.displayClientMessage(chargeBar("§bMimir's Verdict", Math.min(1f, (float) heldTicks / castTime)), true);
        // The client only reports whether charging continues, and the verdict itself lands on the
        // server.
        if (entity.level().isClientSide) return heldTicks < castTime;

        // The instance tag is handed to castMagicCircle along with the cast time and the verdict's
        // energy pair.
        var tag = instance.getOrCreateTag();
        // Mental magic circle carrying the verdict's energy cost.
        MagicCircle.castMagicCircle(0.5f, castTime, MagicCircleVariant.MENTAL, entity, tag,
                0.75f, Vec3.ZERO, instance, 2, Pair.of(0.0, VERDICT_MP));
        // The cast sound plays only on the first ticks of the hold, with heldTicks at 1 or less.
        if (heldTicks <= 1)
            entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    TensuraSoundEvents.CAST_DARK.get(), TensuraSkill.ABILITY_SOUND, 1.2F, 0.9F);
        // Every fourth tick, one rune particle is placed at angle heldTicks/6 radians, 0.7 out and
        // 0.3 above the eyes, so the particles circle the head as the hold goes on.
        if (heldTicks % 4 == 0 && entity.level() instanceof ServerLevel sl) {
            double a = heldTicks / 6.0;
            sl.sendParticles(RUNE_DUST, entity.getX() + Math.cos(a) * 0.7, entity.getEyeY() + 0.3,
                    entity.getZ() + Math.sin(a) * 0.7, 1, 0.0, 0.0, 0.0, 0.0);
        }
        // The hold continues until the cast time. At that tick the verdict lands and false ends
        // the hold.
        if (heldTicks < castTime) return true;
        landVerdict(instance, entity);
        return false;
    }

    private void landVerdict(ManasSkillInstance instance, LivingEntity entity) {
        // This picks the entity the caster targets within 12 blocks.
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(entity, VERDICT_RANGE, false);
        // A miss plays a fail sound and message before any energy check. No cooldown is set, so
        // the caster can hold again at once.
        if (target == null) {
            entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    TensuraSoundEvents.GENERIC_CAST_FAIL.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 0.8F);
            if (entity instanceof Player p)
                p.displayClientMessage(Component.translatable("tensura_minesura.mimir.no_target")
                        .withStyle(ChatFormatting.DARK_AQUA), true);
            return;
        }
        if (EnergyHelper.isOutOfEnergy(entity, 0.0, VERDICT_MP)) return;
        // A missing attribute counts as 0 max, which makes weakened false and leaves damage at the
        // 300 floor.
        double maxShp = target.getAttribute(TensuraAttributes.MAX_SPIRITUAL_HEALTH) == null ? 0
                : target.getAttribute(TensuraAttributes.MAX_SPIRITUAL_HEALTH).getValue();
        var theirs = io.github.manasmods.tensura.storage.TensuraStorages.getExistenceFrom(target);
        // Without target storage, spiritual health is taken as full, so the target is not
        // weakened.
        double shpLeft = theirs == null ? maxShp : theirs.getSpiritualHealth();
        // With max 1000 and 400 left, 400 < 500 makes the target weakened, and the 300 floor
        // becomes 600 after doubling.
        boolean weakened = maxShp > 0 && shpLeft < maxShp * 0.5;
        float damage = (float) Math.max(VERDICT_MIN_SHP, maxShp * VERDICT_SHP_SHARE);
        if (weakened) damage *= 2.0f;  // double damage below half spiritual health
        // Direct spiritual damage of the Mind Crush type.
        TensuraDamageHelper.directSpiritualHurt(target, entity,
                createSource(instance, entity, TensuraDamageTypes.MIND_CRUSH, 2), damage);
        // Fragility is applied on every landed verdict for 300 ticks at amplifier 1, whatever the
        // insanity roll.
        target.addEffect(new MobEffectInstance(
                TensuraMobEffects.getReference(TensuraMobEffects.FRAGILITY), 300, 1));
        // Weakened targets are more likely to be driven insane.
        float insanityChance = weakened ? VERDICT_INSANITY_CHANCE_LOW : VERDICT_INSANITY_CHANCE;
        // One roll decides insanity, 0.25 normally or 0.5 when weakened. Its amplifier is a random
        // 0, 1 or 2 from nextInt(3).
        if (entity.getRandom().nextFloat() < insanityChance)
            target.addEffect(new MobEffectInstance(
                    TensuraMobEffects.getReference(TensuraMobEffects.INSANITY), 600, entity.getRandom().nextInt(3)));
        entity.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                ModSounds.MIMIR_VERDICT.get(), TensuraSkill.ABILITY_SOUND, 1.6F, 1.0F);
        // The camera shake is set around the caster, with a wider radius and stronger intensity
        // than the draught's.
        shake(entity, 14.0, 0.05f, 14);
        if (entity.level() instanceof ServerLevel sl) {
            sl.sendParticles(RUNE_DUST, target.getX(), target.getY() + target.getBbHeight() * 0.6,
                    target.getZ(), 30, 0.3, 0.5, 0.3, 0.15);
            sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, target.getX(), target.getEyeY(), target.getZ(),
                    16, 0.25, 0.35, 0.25, 0.12);
            sl.sendParticles(ParticleTypes.FLASH, target.getX(), target.getEyeY(), target.getZ(), 1, 0, 0, 0, 0);
        }
        // Mastery and cooldown come only after the energy check passed and the hit landed.
        instance.addMasteryPoint(entity);
        instance.setCoolDown(VERDICT_CD, 2);
    }

    // -------------------------------------------------------------------------------------------
    // Tiny shared helpers (attribute writers + the camera-shake setter).
    // -------------------------------------------------------------------------------------------

    private static void shake(LivingEntity entity, double radius, float intensity, int duration) {
        // This wraps EffectStorage.setCameraShake with radius, intensity and duration in that
        // order.
        EffectStorage.setCameraShake(entity, radius, intensity, duration);
    }

    /**
     * Entities without the attribute are skipped quietly. Writes are permanent ADD_VALUE modifiers
     * that replace any modifier with the same id.
     */
    private static void setAttr(LivingEntity entity, net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attr,
                                ResourceLocation id, double value) {
        var attribute = entity.getAttribute(attr);
        if (attribute != null) attribute.addOrReplacePermanentModifier(
                new AttributeModifier(id, value, AttributeModifier.Operation.ADD_VALUE));
    }

    private static void removeAttr(LivingEntity entity, net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attr,
                                   ResourceLocation id) {
        var attribute = entity.getAttribute(attr);
        // With the attribute missing, nothing is removed, and no error is raised.
        if (attribute != null) attribute.removeModifier(id);
    }
}
