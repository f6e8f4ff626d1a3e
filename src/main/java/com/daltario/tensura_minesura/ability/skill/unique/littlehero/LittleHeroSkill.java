/*
 * Implements a unique skill with three modes: two charged weapon attacks and a one-off boost that
 * uses up an item, plus passive bonuses applied every tick. Modes 0 and 1 are channelled. onHeld
 * checks the cooldown and a held melee weapon, then shows a charge bar and particles as the hold
 * time grows. onRelease turns the hold time into a 0–1 ratio that scales energy cost, damage,
 * range and visuals, then hits each living non-ally in a cone. Mode 2 runs from onPressed and
 * spends one of three heart items on flat max-magicule and max-aura modifiers, which onDeath and
 * onForgetSkill remove again. onTick keeps four gain modifiers and Luck in place until the skill
 * is forgotten.
 */
package com.daltario.tensura_minesura.ability.skill.unique.littlehero;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.phys.Vec3;

public class LittleHeroSkill extends Skill {

    public static final int MAX_MASTERY_VALUE = 1000;
    /**
     * Mastery the instance needs before nextMode will offer mode 1; modeUnlocked compares it with
     * inst.getMastery().
     */
    public static final int LANCE_MASTERY_THRESHOLD = 500;

    // ── Mode 0: Argonaut ──────────────────────────────────────────────────────
    private static final int ARGONAUT_MAX_HOLD     = 80;
    /**
     * Argonaut damage runs from this minimum to ARGONAUT_MAX_DMG along the square of the charge
     * ratio, so a half charge gives only a quarter of the extra damage.
     */
    private static final float ARGONAUT_MIN_DMG    = 50f;
    private static final float ARGONAUT_MAX_DMG    = 600f;
    /**
     * Argonaut range grows linearly with the charge ratio, from 6 blocks at zero charge to 20 at
     * full.
     */
    private static final double ARGONAUT_MIN_RANGE = 6;
    private static final double ARGONAUT_MAX_RANGE = 20;
    /**
     * Base cost, multiplied by (0.5 + ratio) on release: 250 at zero charge, 750 at full. The same
     * amount is passed as both the MP and the AP figure to the energy check.
     */
    private static final double ARGONAUT_MP_COST   = 500;
    private static final int ARGONAUT_CD           = 5;

    // ── Mode 1: Lance of Justice ──────────────────────────────────────────────
    private static final int LANCE_MAX_HOLD        = 60;
    /**
     * Lance damage grows linearly with the charge ratio, unlike Argonaut's quadratic curve, and is
     * split 60/40 between holy and fire damage.
     */
    private static final float LANCE_MIN_DMG       = 50f;
    private static final float LANCE_MAX_DMG       = 350f;
    private static final double LANCE_MIN_RANGE    = 10;
    private static final double LANCE_MAX_RANGE    = 28;
    /**
     * Multiplied by (0.5 + ratio) on release, so a full Lance charge is checked against 1200.
     */
    private static final double LANCE_MP_COST      = 800;
    private static final int LANCE_CD              = 10;

    // ── Mode 2: Legendary ─────────────────────────────────────────────────────
    private static final double LEGENDARY_EP       = 10000;
    private static final int LEGENDARY_CD          = 400;   // base cooldown
    private static final int LEGENDARY_CD_M        = 200;   // mastered cooldown

    // ── Attribute modifier IDs ────────────────────────────────────────────────
    private static final ResourceLocation ID_MP    = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "lh_mp_gain");
    /**
     * Each id names one attribute modifier. Because of it, setAttr can tell a modifier is already
     * present, and removeAttrs, onDeath and removeLegendaryModifiers can remove exactly that
     * modifier.
     */
    private static final ResourceLocation ID_AP    = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "lh_ap_gain");
    private static final ResourceLocation ID_LP    = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "lh_learn");
    private static final ResourceLocation ID_MST   = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "lh_mastery");
    private static final ResourceLocation ID_LD_MP = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "lh_legendary_mp");
    private static final ResourceLocation ID_LD_AP = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "lh_legendary_ap");

    public LittleHeroSkill() { super(SkillType.UNIQUE); }

    // ── Mode cycling ──────────────────────────────────────────────────────────

    @Override public int getModes(ManasSkillInstance inst) { return 3; }

    /**
     * Steps from the current mode in the chosen direction and returns the first unlocked mode.
     * Mode 0 is always unlocked, so the loop returns before its three tries run out and the
     * trailing return 0 is never reached.
     */
    public int nextMode(LivingEntity entity, ManasSkillInstance inst, int current, boolean reverse) {
        for (int i = 0; i < 3; i++) {
            // Adding 2 modulo 3 steps back one mode without going negative: from 0 in reverse this
            // gives 2, and from 2 forward it gives 0.
            current = reverse ? (current + 2) % 3 : (current + 1) % 3;
            if (modeUnlocked(inst, entity, current)) return current;
        }
        return 0;
    }

    @Override
    public String getModeId(ManasSkillInstance inst, int mode) {
        // Any mode number other than 1 or 2 falls back to the Argonaut id.
        return switch (mode) {
            case 1  -> "little_hero.lance_of_justice";
            case 2  -> "little_hero.legendary_deed";
            default -> "little_hero.argonaut";
        };
    }

    /**
     * Mode 1 unlocks at mastery 500 or more, mode 2 only when the instance reports it is mastered,
     * and mode 0 is always available.
     */
    private boolean modeUnlocked(ManasSkillInstance inst, LivingEntity e, int mode) {
        return switch (mode) {
            case 1  -> inst.getMastery() >= LANCE_MASTERY_THRESHOLD;
            case 2  -> inst.isMastered(e);
            default -> true;
        };
    }

    // ── Held abilities ────────────────────────────────────────────────────────

    public int getMaxHeldTime(ManasSkillInstance inst, LivingEntity entity) {
        // The hold limit is 80 ticks for every mode. Lance reaches its full ratio at 60 ticks, so
        // holding it any longer adds nothing.
        return ARGONAUT_MAX_HOLD;
    }

    public boolean shouldTriggerReleaseOnHeldInterrupt(ManasSkillInstance inst, LivingEntity entity,
                                                        int keyCode, int mode) {
        // Answers true only for the two charged modes, the same ones onRelease acts on.
        return mode == 0 || mode == 1;
    }

    /**
     * Runs once per held tick. It returns false to turn down the hold and true to keep charging;
     * only modes 0 and 1 can be charged.
     */
    public boolean onHeld(ManasSkillInstance inst, LivingEntity entity, int heldTime, int mode) {
        if (mode != 0 && mode != 1) return false;
        if (!(entity instanceof Player player)) return false;

        // ── First tick: cooldown check + weapon check ─────────────────────────
        if (heldTime == 0) {
            // The cooldown is checked only on the first tick, so a cooldown that starts partway
            // through a hold does not cut it short.
            if (inst.onCoolDown(mode) && !inst.canIgnoreCoolDown(entity, mode)) return false;
            if (!isWeapon(player.getMainHandItem())) {
                player.displayClientMessage(
                        Component.literal("§c[Little Hero] You must hold a weapon to channel this ability!"), true);
                return false;
            }
        } else {
            // After the first tick, a missing weapon just returns false with no message, so
            // swapping items mid-charge ends the channel quietly.
            if (!isWeapon(player.getMainHandItem())) return false;
        }

        int maxHold     = mode == 0 ? ARGONAUT_MAX_HOLD : LANCE_MAX_HOLD;
        // The ratio is capped at 1. For example, Argonaut held 40 ticks gives 40 / 80 = 0.5, and
        // Lance held 90 ticks gives min(1, 1.5) = 1.
        float ratio     = Math.min(1f, (float) heldTime / maxHold);

        // ── Action bar status every 2 ticks ──────────────────────────────────
        if (!player.level().isClientSide() && heldTime % 2 == 0) {
            int pct         = (int) (ratio * 100);
            String bar      = buildChargeBar(ratio);
            String label    = mode == 0 ? "§6Argonaut" : "§e✦ Lance of Justice";
            player.displayClientMessage(
                    Component.literal(label + " §7[" + bar + "§7] §f" + pct + "%"), true);
        }

        // ── Particles ────────────────────────────────────────────────────────
        if (player.level() instanceof ServerLevel sl) {
            if (mode == 0 && heldTime % 3 == 0) {
                // Argonaut: ORBITAL — two sword arcs always rotating, spin accelerates with charge.
                double angle  = Math.toRadians((heldTime * (40.0f + ratio * 70.0f)) % 360.0);
                // The orbit widens from 1.2 to 1.8 blocks and rises from 0.6 to 1.6 blocks above
                // the feet as the ratio goes from 0 to 1.
                double radius = 1.2 + ratio * 0.6;
                sl.sendParticles(ParticleTypes.CRIT,
                        player.getX() + Math.cos(angle) * radius,
                        player.getY() + 0.6 + ratio,
                        player.getZ() + Math.sin(angle) * radius,
                        2, 0.05, 0.05, 0.05, 0.01);
                // Adding π puts this second stream on the opposite side of the circle from the
                // CRIT stream.
                sl.sendParticles(ParticleTypes.ENCHANTED_HIT,
                        player.getX() + Math.cos(angle + Math.PI) * radius,
                        player.getY() + 0.6 + ratio,
                        player.getZ() + Math.sin(angle + Math.PI) * radius,
                        2, 0.05, 0.05, 0.05, 0.01);
            } else if (mode == 1 && heldTime % 2 == 0) {
                // Lance of Justice: FIRE BURSTS — flames gather at the weapon tip and
                // escalate dramatically as the charge rises.
                Vec3 look   = player.getLookAngle();
                // The tip moves from 0.9 to 1.4 blocks out along the look vector as charge grows.
                // Its height uses a fixed half-block look offset, so looking up or down tilts it
                // only slightly.
                double tipX = player.getX() + look.x * (0.9 + ratio * 0.5);
                double tipY = player.getY() + 1.1 + look.y * 0.5;
                double tipZ = player.getZ() + look.z * (0.9 + ratio * 0.5);

                // Always — a steady flame core pointing in the look direction
                sl.sendParticles(ParticleTypes.FLAME, tipX, tipY, tipZ, 3, 0.08, 0.08, 0.08, 0.02);
                sl.sendParticles(ParticleTypes.END_ROD, tipX, tipY, tipZ, 2, 0.07, 0.07, 0.07, 0.01);

                if (ratio > 0.30f) {
                    sl.sendParticles(ParticleTypes.GLOW, tipX, tipY, tipZ, 2, 0.10, 0.10, 0.10, 0.01);
                    sl.sendParticles(ParticleTypes.FLAME, tipX, tipY, tipZ, 2, 0.12, 0.12, 0.12, 0.03);
                }
                if (ratio > 0.65f) {
                    sl.sendParticles(ParticleTypes.ENCHANTED_HIT, tipX, tipY, tipZ, 2, 0.12, 0.12, 0.12, 0.01);
                }
                // At full charge this flash fires only on ticks that are multiples of 6, so it
                // pulses instead of showing every even tick.
                if (ratio >= 1f && heldTime % 6 == 0) {
                    // MAXED OUT: pulsing flash burst at full charge
                    sl.sendParticles(ParticleTypes.FLASH,  tipX, tipY, tipZ, 1, 0, 0, 0, 0);
                    sl.sendParticles(ParticleTypes.FLAME,  tipX, tipY, tipZ, 5, 0.15, 0.15, 0.15, 0.04);
                }
            }
        }
        return true;
    }

    /**
     * Fires the charged attack: it checks the side, entity, mode and weapon, then energy, then
     * applies damage, effects, sound, cooldown and mastery.
     */
    public void onRelease(ManasSkillInstance inst, LivingEntity entity, int heldTime, int keyCode, int mode) {
        if (entity.level().isClientSide()) return;
        if (!(entity instanceof Player player)) return;
        if (!(player.level() instanceof ServerLevel sl)) return;
        if (mode != 0 && mode != 1) return;
        if (!isWeapon(player.getMainHandItem())) return;

        int maxHold = mode == 0 ? ARGONAUT_MAX_HOLD : LANCE_MAX_HOLD;
        // Holds shorter than 10 ticks fire nothing and take no energy or cooldown.
        if (heldTime < 10) return;

        float ratio = Math.min(1f, (float) heldTime / maxHold);
        // With Argonaut held 40 ticks, the ratio is 0.5 and the cost is 500 × 1.0 = 500. The
        // shortest valid Lance hold (10 ticks, ratio ≈ 0.167) costs about 533.
        double cost = (mode == 0 ? ARGONAUT_MP_COST : LANCE_MP_COST) * (0.5 + ratio);

        // If the check fails, nothing fires and no cooldown is set, so the player can try again at
        // once.
        if (EnergyHelper.isOutOfEnergy(player, cost, cost)) {
            player.displayClientMessage(
                    Component.literal("§c[Little Hero] Not enough energy (MP + AP) to fire!"), true);
            sl.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 0.8f, 1.0f);
            return;
        }

        player.swing(InteractionHand.MAIN_HAND, true);

        if (mode == 0) {
            // ── ARGONAUT ──────────────────────────────────────────────────────
            float scaledRatio = ratio * ratio; // quadratic — must hold (near-)full to reach max
            // Traced at ratio 0.5: scaled 0.25, so 50 + 550 × 0.25 = 187.5 damage over 13 blocks.
            // At full charge it is 600 damage over 20 blocks.
            float damage = ARGONAUT_MIN_DMG + (ARGONAUT_MAX_DMG - ARGONAUT_MIN_DMG) * scaledRatio;
            double range = ARGONAUT_MIN_RANGE + (ARGONAUT_MAX_RANGE - ARGONAUT_MIN_RANGE) * ratio;

            DamageSource dmg = createSource(inst, player, TensuraDamageTypes.AURA_SLASH, mode);
            // A dot product of at least 0.60 means targets within about 53 degrees of the look
            // direction.
            for (LivingEntity t : getConeTargets(player, range, 0.60)) {
                // The attacking player is recorded on the target before the damage is dealt.
                t.setLastHurtByPlayer(player);
                t.hurt(dmg, damage);
                // Knockback strength grows from 1.0 to 1.5 with charge.
                SkillHelper.knockBack(t, player, 1.0f + ratio * 0.5f);
            }

            // Sweeping beam, with an inner beam above half charge
            fireBeam(sl, player, range, ratio, ParticleTypes.SWEEP_ATTACK, ParticleTypes.CRIT, 0.7, 1.0);
            if (ratio > 0.50f) {
                fireBeam(sl, player, range * 0.8, ratio * 0.7f, ParticleTypes.ENCHANTED_HIT, ParticleTypes.CRIT, 0.3, 0.3);
            }

            sl.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.5f, 0.7f + ratio * 0.4f);
            sl.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.5f, 1.8f + ratio * 0.3f);

            inst.setCoolDown(ARGONAUT_CD, mode);
            // Mastery gained grows from 1 point at zero ratio to 3 at full charge. Lance uses the
            // same formula.
            inst.addMasteryPoint(player, 1.0 + ratio * 2.0);

        } else {
            // ── LANCE OF JUSTICE ──────────────────────────────────────────────
            float damage = LANCE_MIN_DMG + (LANCE_MAX_DMG - LANCE_MIN_DMG) * ratio;
            // At ratio 0.5: 50 + 300 × 0.5 = 200 damage, split into 120 holy and 80 fire, over 10
            // + 18 × 0.5 = 19 blocks.
            double range = LANCE_MIN_RANGE + (LANCE_MAX_RANGE - LANCE_MIN_RANGE) * ratio;

            DamageSource holyDmg = createSource(inst, player, TensuraDamageTypes.HOLY_DAMAGE, mode);
            DamageSource fireDmg = createSource(inst, player, TensuraDamageTypes.FIRE_ELEMENTAL, mode);
            float fireDamage = damage * 0.4f;
            float lightDamage = damage * 0.6f;
            // A narrower cone than Argonaut's: a dot product of 0.70 means about 46 degrees either
            // side of the look direction.
            for (LivingEntity t : getConeTargets(player, range, 0.70)) {
                t.setLastHurtByPlayer(player);
                // Two separate hurt calls deal the holy part and the fire part as two hits with
                // different damage types.
                t.hurt(holyDmg, lightDamage);
                t.hurt(fireDmg, fireDamage);
                // Sets burning to 100 ticks rather than adding to it, so each hit resets the fire
                // to that length.
                t.setRemainingFireTicks(100);
                SkillHelper.knockBack(t, player, 1.0f);
            }

            // Fire beam — dense flame core + END_ROD edges
            fireBeam(sl, player, range, ratio, ParticleTypes.FLAME, ParticleTypes.END_ROD, 0.25, 0.35);
            if (ratio > 0.30f) {
                // The extra beams appear above 30% and 65% charge. Each is shorter and uses a
                // smaller ratio, so the visual thickens near the player as charge rises.
                fireBeam(sl, player, range * 0.75, ratio * 0.6f, ParticleTypes.END_ROD, ParticleTypes.GLOW, 0.18, 0.25);
            }
            if (ratio > 0.65f) {
                fireBeam(sl, player, range * 0.5, ratio * 0.4f, ParticleTypes.FLAME, ParticleTypes.ENCHANTED_HIT, 0.10, 0.15);
            }

            // Impact explosion at the end of the beam
            Vec3 impactPt = player.getEyePosition().add(player.getLookAngle().scale(range));
            sl.sendParticles(ParticleTypes.FLASH, impactPt.x, impactPt.y, impactPt.z, 2, 0, 0, 0, 0);
            sl.sendParticles(ParticleTypes.FLAME, impactPt.x, impactPt.y, impactPt.z, 25, 0.5, 0.5, 0.5, 0.15);
            sl.sendParticles(ParticleTypes.END_ROD, impactPt.x, impactPt.y, impactPt.z, 20, 0.4, 0.4, 0.4, 0.12);

            sl.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0f, 1.6f);
            sl.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.2f, 1.4f);

            inst.setCoolDown(LANCE_CD, mode);
            inst.addMasteryPoint(player, 1.0 + ratio * 2.0);
        }
    }

    /**
     * Only mode 2 reacts to a plain key press here; for other modes this method does nothing.
     */
    public void onPressed(ManasSkillInstance inst, LivingEntity entity, int keyCode, int mode) {
        if (entity.level().isClientSide()) return;
        if (!(entity instanceof Player player)) return;

        if (mode == 2) {
            // Unlike the charged modes, this check does not consult canIgnoreCoolDown.
            if (inst.onCoolDown(mode)) return;
            ItemStack held = player.getMainHandItem();
            if (!isDragonHeart(held)) {
                player.displayClientMessage(Component.literal("§c[Legendary Deed] You must hold a Dragon Heart!"), true);
                return;
            }
            legendaryDeed(inst, player, held);
        }
    }

    /**
     * The guard runs before the item is used up: if either boost modifier already exists, the
     * heart is kept and nothing is applied.
     */
    private void legendaryDeed(ManasSkillInstance inst, Player player, ItemStack dragonHeart) {
        AttributeInstance mpAttr = player.getAttribute(TensuraAttributes.MAX_MAGICULE);
        AttributeInstance apAttr = player.getAttribute(TensuraAttributes.MAX_AURA);
        if ((mpAttr != null && mpAttr.getModifier(ID_LD_MP) != null)
                || (apAttr != null && apAttr.getModifier(ID_LD_AP) != null)) {
            player.displayClientMessage(Component.literal("§c[Legendary Deed] The dragon's essence already flows through you!"), true);
            return;
        }
        // One heart is used up before the modifiers are added.
        dragonHeart.shrink(1);

        if (mpAttr != null)
            mpAttr.addOrReplacePermanentModifier(new AttributeModifier(ID_LD_MP, LEGENDARY_EP, AttributeModifier.Operation.ADD_VALUE));
        if (apAttr != null)
            apAttr.addOrReplacePermanentModifier(new AttributeModifier(ID_LD_AP, LEGENDARY_EP, AttributeModifier.Operation.ADD_VALUE));

        // A mastered instance waits 200 instead of 400 before the deed can be used again, and this
        // cooldown is stored in slot 2.
        int cd = inst.isMastered(player) ? LEGENDARY_CD_M : LEGENDARY_CD;
        inst.setCoolDown(cd, 2);
        inst.addMasteryPoint(player);

        player.displayClientMessage(
                Component.literal("§6[Little Hero] The dragon's essence surges through your being! " +
                        "§d+10,000 MP §6and §d+10,000 AP§6.  §c§o(Temporary — lost on death)"), false);

        if (player.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.DRAGON_BREATH, player.getX(), player.getY() + 1, player.getZ(),
                    100, 0.6, 0.6, 0.6, 0.06);
            sl.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.ENDER_DRAGON_GROWL, SoundSource.PLAYERS, 0.8f, 1.2f);
        }
    }

    // ── Passive tick ──────────────────────────────────────────────────────────

    public boolean canTick(ManasSkillInstance inst, LivingEntity entity) { return true; }

    /**
     * Runs on the server for players only. Each call checks the four gain modifiers, Luck and the
     * periodic mastery point.
     */
    public void onTick(ManasSkillInstance inst, LivingEntity entity) {
        if (entity.level().isClientSide()) return;
        if (!(entity instanceof Player player)) return;

        // setAttr adds a modifier only when its id is missing, so repeated ticks cost a lookup
        // each and never stack. ADD_MULTIPLIED_TOTAL with 0.03 multiplies the total by 1.03.
        setAttr(player, TensuraAttributes.MAGICULE_GAIN, ID_MP, 0.03,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        setAttr(player, TensuraAttributes.AURA_GAIN,     ID_AP, 0.03,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        // These two gains are flat +3 additions rather than multipliers.
        setAttr(player, TensuraAttributes.ABILITY_LEARNING_GAIN,  ID_LP, 3.0,
                AttributeModifier.Operation.ADD_VALUE);
        setAttr(player, TensuraAttributes.ABILITY_MASTERY_GAIN,   ID_MST, 3.0,
                AttributeModifier.Operation.ADD_VALUE);

        // Luck 3 — skip refresh if already at 3 with plenty of time left
        if (!player.hasEffect(MobEffects.LUCK)
                || player.getEffect(MobEffects.LUCK).getAmplifier() < 2
                || player.getEffect(MobEffects.LUCK).getDuration() < 100) {
            // Amplifier 2 is Luck level III, lasting 400 ticks. Refreshing only below 100 ticks
            // left keeps the effect from being reapplied on every tick.
            player.addEffect(new MobEffectInstance(MobEffects.LUCK, 400, 2, false, false, true));
        }

        // Adds one default mastery point when the player's tick count is a multiple of 20, which
        // is once per second at the standard 20 ticks per second.
        if (player.tickCount % 20 == 0) inst.addMasteryPoint(player);
    }

    // ── Death ─────────────────────────────────────────────────────────────────

    public boolean onDeath(ManasSkillInstance inst, LivingEntity entity, DamageSource src) {
        if (entity instanceof Player player) {
            boolean hadBoost = false;
            AttributeInstance mp = player.getAttribute(TensuraAttributes.MAX_MAGICULE);
            AttributeInstance ap = player.getAttribute(TensuraAttributes.MAX_AURA);
            // Checking before removing lets hadBoost record whether any boost existed, so the
            // message is sent only to players who lost something.
            if (mp != null && mp.getModifier(ID_LD_MP) != null) {
                mp.removeModifier(ID_LD_MP);
                hadBoost = true;
            }
            if (ap != null && ap.getModifier(ID_LD_AP) != null) {
                ap.removeModifier(ID_LD_AP);
                hadBoost = true;
            }
            if (hadBoost) {
                player.sendSystemMessage(
                        Component.literal("§c[Little Hero] The dragon's power fades as your soul leaves your body. §7-10,000 MP / -10,000 AP"));
            }
        }
        // The result is true whether or not the entity was a player or had the boost.
        return true;
    }

    @Override
    public void onForgetSkill(ManasSkillInstance inst, LivingEntity entity) {
        // The parent handler runs first, on both client and server; the cleanup after it is
        // server-only.
        super.onForgetSkill(inst, entity);
        if (entity.level().isClientSide()) return;
        removeAttrs(entity);
        // Remove legendary boost
        if (entity instanceof Player player) removeLegendaryModifiers(player);
        // Clears Luck regardless of where it came from, since the effect carries no marker of its
        // source.
        entity.removeEffect(MobEffects.LUCK);
    }

    /**
     * Removes without checking first, unlike onDeath, because no message depends on whether
     * anything was there.
     */
    private static void removeLegendaryModifiers(Player player) {
        AttributeInstance mpAttr = player.getAttribute(TensuraAttributes.MAX_MAGICULE);
        AttributeInstance apAttr = player.getAttribute(TensuraAttributes.MAX_AURA);
        if (mpAttr != null) mpAttr.removeModifier(ID_LD_MP);
        if (apAttr != null) apAttr.removeModifier(ID_LD_AP);
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static void setAttr(Player player, Holder<Attribute> attr,
                                 ResourceLocation id, double value, AttributeModifier.Operation op) {
        AttributeInstance inst = player.getAttribute(attr);
        if (inst != null && inst.getModifier(id) == null)
            inst.addOrReplacePermanentModifier(new AttributeModifier(id, value, op));
    }

    /**
     * Pairs each gain attribute with the id that onTick used for it, so forgetting the skill
     * removes exactly those modifiers.
     */
    private void removeAttrs(LivingEntity entity) {
        for (var e : Map.ofEntries(
                Map.entry(TensuraAttributes.MAGICULE_GAIN,            ID_MP),
                Map.entry(TensuraAttributes.AURA_GAIN,                ID_AP),
                Map.entry(TensuraAttributes.ABILITY_LEARNING_GAIN,    ID_LP),
                Map.entry(TensuraAttributes.ABILITY_MASTERY_GAIN,     ID_MST)
        ).entrySet()) {
            AttributeInstance a = entity.getAttribute(e.getKey());
            if (a != null) a.removeModifier(e.getValue());
        }
    }

    /**
     * Collects living entities inside a box inflated by range, then narrows them to a sphere with
     * distanceTo and to a cone with the dot product. The aim point is the target's mid-height,
     * measured from the player's eyes.
     */
    private List<LivingEntity> getConeTargets(Player player, double range, double dotMin) {
        Vec3 look = player.getLookAngle().normalize();
        return player.level().getEntitiesOfClass(
                LivingEntity.class,
                player.getBoundingBox().inflate(range),
                t -> t != player && !t.isAlliedTo(player)
                        && t.distanceTo(player) <= range
                        && look.dot(t.position().add(0, t.getBbHeight() / 2, 0)
                                .subtract(player.getEyePosition()).normalize()) >= dotMin
        );
    }

    private LivingEntity getNearestTarget(Player player, double range) {
        return player.level().getEntitiesOfClass(
                LivingEntity.class,
                player.getBoundingBox().inflate(range),
                t -> t != player && !t.isAlliedTo(player)
        ).stream().min((a, b) -> Double.compare(a.distanceTo(player), b.distanceTo(player))).orElse(null);
    }

    /**
     * Only swords, axes, tridents and maces count as weapons, matched by item class; an empty
     * stack fails at once.
     */
    private boolean isWeapon(ItemStack stack) {
        if (stack.isEmpty()) return false;
        Item item = stack.getItem();
        return item instanceof SwordItem || item instanceof AxeItem
                || item instanceof TridentItem || item instanceof MaceItem;
    }

    /**
     * Builds an action-bar charge bar using 20 "|" characters.
     * Colour: green when full, yellow from half, gold below half; the unfilled part is dark grey.
     */
    private String buildChargeBar(float ratio) {
        // Worked example: ratio 0.35 gives filled = 7, coloured with the below-half colour, and
        // the switch to grey comes before the eighth bar. At ratio 1, filled is 20, which i never
        // reaches, so all 20 bars use the full colour.
        int filled = (int) (ratio * 20);
        StringBuilder sb = new StringBuilder();
        String fillColor = ratio >= 1.0f ? "§a" : ratio >= 0.5f ? "§e" : "§6";
        sb.append(fillColor);
        for (int i = 0; i < 20; i++) {
            if (i == filled) sb.append("§8");
            sb.append("|");
        }
        return sb.toString();
    }

    private boolean isDragonHeart(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // Compares the item's registry key as a string against three fixed ids, so items are
        // accepted only by exact id.
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        return id.equals("iceandfire:fire_dragon_heart")
                || id.equals("iceandfire:ice_dragon_heart")
                || id.equals("iceandfire:lightning_dragon_heart");
    }

    /**
     * Sends a centre line of {@code coreType} particles forward from the player along the look
     * direction, so the shape reads as a beam whose direction matches the actual damage cone.
     * Every other step, two parallel {@code edgeType} columns are emitted, offset by beamWidth
     * perpendicular to the look.
     */
    private void fireBeam(ServerLevel level, Player player, double range, float ratio,
                          SimpleParticleType coreType, SimpleParticleType edgeType,
                          double beamWidth, double spread) {
        Vec3 look = player.getLookAngle().normalize();
        // Swapping x and z and negating one gives a horizontal vector at a right angle to the
        // look, which is used to offset the two edge columns sideways.
        Vec3 perp = new Vec3(-look.z, 0, look.x).normalize();
        // The step count grows from 20 to 50 with the ratio.
        int steps = (int) (20 + 30 * ratio);
        for (int i = 0; i < steps; i++) {
            // t runs from 0 up to (steps − 1) / steps, so the last particle falls just short of
            // the full range.
            double t  = (double) i / steps;
            double bx = player.getX() + look.x * range * t;
            // The beam starts one block above the feet rather than at the eyes that the damage
            // cone uses, so the two line up only roughly.
            double by = player.getY() + 1.0 + look.y * range * t;
            double bz = player.getZ() + look.z * range * t;
            level.sendParticles(coreType, bx, by, bz, 3, spread * 0.3, spread * 0.3, spread * 0.3, 0.01);
            // Edge columns are emitted only on even steps, which halves their particle count.
            if (i % 2 == 0) {
                level.sendParticles(edgeType, bx + perp.x * beamWidth, by, bz + perp.z * beamWidth,
                        2, spread * 0.15, spread * 0.4, spread * 0.15, 0.005);
                level.sendParticles(edgeType, bx - perp.x * beamWidth, by, bz - perp.z * beamWidth,
                        2, spread * 0.15, spread * 0.4, spread * 0.15, 0.005);
            }
        }
    }
}
