/*
 * Runs a unique skill's effects on the server each player tick. While the player owns the skill,
 * it applies a fixed scale modifier and toggles flat armor and toughness bonuses. It also shows an
 * adaptation countdown, plays a delayed echo sound, grows a stack counter over time and runs a
 * timed Fury state with buffs, health drain and particles. All state is kept in the player's
 * persistent data as tick counters and game-time deadlines; the adapt-ready, toughness-off and
 * echo deadlines are only read or cleared here. onKill renews an active Fury deadline. Modifiers
 * use fixed IDs, so re-applying them each tick replaces rather than stacks them.
 */
package com.daltario.tensura_minesura.event;

import com.daltario.tensura_minesura.ability.skill.unique.WonderBornSkill;
import com.daltario.tensura_minesura.registry.effect.ModEffects;
import com.daltario.tensura_minesura.registry.particle.ModParticles;
import com.daltario.tensura_minesura.registry.sound.ModSounds;
import com.daltario.tensura_minesura.registry.unique.UniqueSkills;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.registry.particle.TensuraParticleTypes;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

public class WonderBornHandler {

    /**
     * Builds IDs in the mod's own namespace, so the modifiers added and removed below touch only
     * this handler's entries on each attribute.
     */
    private static ResourceLocation rl(String path) {
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", path);
    }

    // Fury attribute modifier IDs
    private static final ResourceLocation FURY_ATK   = rl("wonder_fury_attack");
    private static final ResourceLocation FURY_SPEED = rl("wonder_fury_speed");
    private static final ResourceLocation FURY_ASPD  = rl("wonder_fury_attack_speed");

    // Particles — Mirage's Milky Way palette (deep violet/indigo with bright star accents)
    private static final DustParticleOptions SCALE_MOTE = new DustParticleOptions(
            new Vector3f(0.45f, 0.10f, 0.72f), 1.1f);       // deep violet — thicker shroud
    /**
     * Used only for orbs with index 3 and above, so it appears once the player holds at least four
     * stacks.
     */
    private static final DustParticleOptions SCALE_MOTE_BRIGHT = new DustParticleOptions(
            new Vector3f(0.72f, 0.25f, 1.00f), 1.3f);       // starlight accent for high stacks
    /**
     * Spawned once every third tick while Fury is active, on top of the lightning sparks.
     */
    private static final DustParticleOptions FURY_DUST    = new DustParticleOptions(
            new Vector3f(0.38f, 0.04f, 0.62f), 1.6f);       // dense dark violet during Fury

    // Fury magnitudes (multiplied-total bonuses)
    private static final double FURY_ATTACK_BONUS = 0.60;
    /**
     * These go through setAttr as ADD_MULTIPLIED_TOTAL, so each scales the final value; for
     * example, 0.50 turns an attack speed of 4.0 into 6.0.
     */
    private static final double FURY_ASPD_BONUS   = 0.50;
    private static final double FURY_SPEED_BONUS  = 0.35;
    // Fury self-destruction cadence: below this many remaining ticks, HP drain doubles.
    private static final int FURY_FINAL_STRETCH = 60;

    // ── Main player loop ──────────────────────────────────────────────────────────

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Only the server runs this logic; a sound played with a null player and particles sent
        // through ServerLevel are broadcast to nearby clients from here.
        if (player.level().isClientSide()) return;

        Optional<io.github.manasmods.manascore.skill.api.ManasSkillInstance> opt =
                SkillAPI.getSkillsFrom(player).getSkill(UniqueSkills.WONDER_BORN.get());

        // Losing the skill strips every modifier this handler adds and zeroes the Fury deadline,
        // so nothing lingers afterwards.
        if (opt.isEmpty()) {
            clearFury(player);
            removeAttr(player, Attributes.SCALE,            WonderBornSkill.SCALE_ID);
            removeAttr(player, Attributes.ARMOR,            WonderBornSkill.ARMOR_ID);
            removeAttr(player, Attributes.ARMOR_TOUGHNESS,  WonderBornSkill.TOUGHNESS_ID);
            return;
        }

        ManasSkillInstance inst = opt.get();
        // Being slotted gates only the countdown and stack growth; Elder Blood, the echo and Fury
        // keep running for any player who owns the skill.
        boolean slotted = UniqueSkills.WONDER_BORN.get().isInSlot(player);

        // SCALE: fixed permanent passive — reduces scale by 1/18 (≈5.56%)
        setAttr(player, Attributes.SCALE, WonderBornSkill.SCALE_ID, WonderBornSkill.FIXED_SCALE_DELTA);

        tickElderBlood(player);
        if (slotted) tickAdaptCountdown(player);
        tickAdaptEcho(player);
        tickAccumulation(player, inst, slotted);
        tickFury(player);
    }

    // ── Accumulation tick ─────────────────────────────────────────────────────────

    private void tickAccumulation(Player player, ManasSkillInstance inst, boolean slotted) {
        // Unslotting or toggling off drops the progress toward the next stack but keeps the stacks
        // already earned.
        if (!slotted || !inst.isToggled()) {
            player.getPersistentData().putInt("WonderBornStackTimer", 0);
            return;
        }

        int stacks = WonderBornSkill.getStacks(player);

        // At MAX_STACKS the timer stops advancing; the orb visuals below still run.
        if (stacks < WonderBornSkill.MAX_STACKS) {
            int timer = player.getPersistentData().getInt("WonderBornStackTimer") + 1;
            // Grants one stack per STACK_INTERVAL ticks of continuous activity.
            if (timer >= WonderBornSkill.STACK_INTERVAL) {
                timer = 0;
                WonderBornSkill.setStacks(player, stacks + 1);
                // Pitch rises with the old stack count: going from 2 to 3 stacks plays at 0.8 +
                // 0.08 * 2 = 0.96.
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                        ModSounds.WONDER_STACK.get(), TensuraSkill.ABILITY_SOUND, 0.6F, 0.8F + 0.08F * stacks);
                if (player.level() instanceof ServerLevel ssl) {
                    ssl.sendParticles(TensuraParticleTypes.DARK_PURPLE_LIGHTNING_SPARK.get(),
                            player.getX(), player.getY() + 1.0, player.getZ(),
                            6, 0.5, 0.6, 0.5, 0.05);
                }
            }
            player.getPersistentData().putInt("WonderBornStackTimer", timer);
        }

        // Stack visuals (every 4 ticks)
        if (player.tickCount % 4 == 0 && player.level() instanceof ServerLevel sl) {
            // Read again because setStacks above may have just raised the count.
            int current = WonderBornSkill.getStacks(player);
            for (int i = 0; i < current; i++) {
                // Orbs sit 2π/5 (72°) apart, so five fill the circle and a sixth would share the
                // first's spot; the ring turns one radian every 48 ticks, a full turn in about 302
                // ticks.
                double angle = player.tickCount / 48.0 + i * (2.0 * Math.PI / 5);
                double px = player.getX() + Math.cos(angle) * 0.85;
                double pz = player.getZ() + Math.sin(angle) * 0.85;
                // Each orb bobs by up to 0.1 blocks, with its phase offset by its index so they
                // don't move in step.
                double py = player.getY() + 1.1 + Math.sin(player.tickCount / 40.0 + i) * 0.1;
                sl.sendParticles(ModParticles.WONDER_SOUL.get(), px, py, pz, 1, 0, 0, 0, 0);
                // Orbs beyond the third get a bright starlight accent
                if (i >= 3) sl.sendParticles(SCALE_MOTE_BRIGHT, px, py, pz, 1, 0.02, 0.02, 0.02, 0);
            }
        }
    }

    // ── Adaptation countdown ──────────────────────────────────────────────────────

    private void tickAdaptCountdown(Player player) {
        // Refreshes the message once a second instead of every tick.
        if (player.tickCount % 20 != 0) return;
        long readyAt = player.getPersistentData().getLong("WonderBornAdaptReadyAt");
        long left = readyAt - player.level().getGameTime();
        // An unset key reads as 0, so no deadline or a passed one shows nothing.
        if (left <= 0) return;
        // Rounds up, so 21 ticks left shows as 2s and the last partial second still reads 1s.
        int secs = (int) Math.ceil(left / 20.0);
        // Passing true sends the text to the action bar instead of chat.
        player.displayClientMessage(
                Component.literal("Mirage's Adaptation  ").withStyle(ChatFormatting.DARK_PURPLE)
                        .append(Component.literal(secs + "s").withStyle(ChatFormatting.LIGHT_PURPLE)),
                true);
    }

    // ── Elder Blood toughness toggle ──────────────────────────────────────────────

    private void tickElderBlood(Player player) {
        // The bonuses are shed only while game time is before the stored deadline; an unset key
        // reads as 0, so by default they apply.
        boolean shed = player.level().getGameTime()
                < player.getPersistentData().getLong("WonderBornToughnessOffUntil");
        if (shed) {
            removeAttr(player, Attributes.ARMOR,           WonderBornSkill.ARMOR_ID);
            removeAttr(player, Attributes.ARMOR_TOUGHNESS, WonderBornSkill.TOUGHNESS_ID);
        } else {
            // Flat ADD_VALUE bonuses; the same IDs are re-applied each tick, so they replace
            // themselves rather than pile up.
            setAttrFlat(player, Attributes.ARMOR,           WonderBornSkill.ARMOR_ID,     WonderBornSkill.ELDER_ARMOR);
            setAttrFlat(player, Attributes.ARMOR_TOUGHNESS, WonderBornSkill.TOUGHNESS_ID, WonderBornSkill.ELDER_TOUGHNESS);
        }
    }

    // ── ADAPT second mote echo ────────────────────────────────────────────────────

    private void tickAdaptEcho(Player player) {
        // A value of 0 means no echo is scheduled.
        long at = player.getPersistentData().getLong("WonderBornAdaptEchoAt");
        if (at <= 0 || player.level().getGameTime() < at) return;
        // The key is cleared before the sound plays, so each scheduled echo sounds once.
        player.getPersistentData().putLong("WonderBornAdaptEchoAt", 0L);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.WONDER_STACK.get(), TensuraSkill.ABILITY_SOUND, 0.5F, 0.55F);
    }

    // ── Persistent Fury state ─────────────────────────────────────────────────────

    private void tickFury(Player player) {
        // A value of 0, the default for a missing key, means Fury is not active.
        long until = player.getPersistentData().getLong("WonderBornFuryUntil");
        if (until <= 0) return;

        long now = player.level().getGameTime();
        // On expiry the buffs and the effect are removed and the deadline is zeroed, so later
        // ticks return early at the check above.
        if (now >= until) {
            clearFury(player);
            return;
        }

        // ── Buffs (cleared on timer expiry or when the skill is lost) ────
        setAttr(player, Attributes.ATTACK_DAMAGE, FURY_ATK,   FURY_ATTACK_BONUS);
        setAttr(player, Attributes.ATTACK_SPEED,  FURY_ASPD,  FURY_ASPD_BONUS);
        setAttr(player, Attributes.MOVEMENT_SPEED, FURY_SPEED, FURY_SPEED_BONUS);

        // Keep the Unshed Fury effect applied while Fury lasts
        if (player.tickCount % 10 == 0) {
            // The 40-tick effect is renewed every 10 ticks, so it never lapses while Fury lasts;
            // the flags hide its ambient marker, particles and icon.
            player.addEffect(new MobEffectInstance(ModEffects.UNSHED_FURY, 40, 0, false, false, false));
        }

        // ── Self-destruction drain — doubles cadence in final stretch ────────
        if (player.tickCount % 20 == 0) {
            // Drain runs every 20 ticks: 5% of max health, or 10% once 60 or fewer ticks remain.
            // With 20 max health that is 1.0, then 2.0 per second.
            long left = until - now;
            float pct = left <= FURY_FINAL_STRETCH ? 0.10f : 0.05f;
            float toll = player.getMaxHealth() * pct;
            // The drain alone never takes health below 1.
            player.setHealth(Math.max(1.0f, player.getHealth() - toll));
        }

        // ── Heavy violet lightning storm ─────────────────────────────────────
        if (player.level() instanceof ServerLevel sl) {
            // The particle origin and vertical spread scale with the hitbox height, so the storm
            // covers the whole body.
            double h = player.getBbHeight();
            sl.sendParticles(TensuraParticleTypes.DARK_PURPLE_LIGHTNING_SPARK.get(),
                    player.getX(), player.getY() + h * 0.5, player.getZ(),
                    5, 0.3, h * 0.4, 0.3, 0.04);
            if (player.tickCount % 3 == 0) {
                sl.sendParticles(FURY_DUST,
                        player.getX(), player.getY() + h * 0.5, player.getZ(),
                        1, 0.25, h * 0.35, 0.25, 0.01);
            }
        }
    }

    // ── Kill refresh ─────────────────────────────────────────────────────────────

    @SubscribeEvent
    public void onKill(LivingDeathEvent event) {
        // Only deaths whose damage source entity is a player count.
        if (!(event.getSource().getEntity() instanceof Player player)) return;
        if (player.level().isClientSide()) return;

        long until = player.getPersistentData().getLong("WonderBornFuryUntil");
        // Kills renew Fury only while it is already running; they never start it.
        if (until <= 0) return; // not in Fury — no effect

        // Skill ownership is checked again. The deadline is then reset to now plus FURY_TICKS
        // rather than extended by it, so repeated kills never stack beyond one full duration.
        if (SkillAPI.getSkillsFrom(player).getSkill(UniqueSkills.WONDER_BORN.get()).isEmpty()) return;

        // Kill in Fury — refresh to 30 more seconds
        player.getPersistentData().putLong("WonderBornFuryUntil",
                player.level().getGameTime() + WonderBornSkill.FURY_TICKS);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.WONDER_FURY_REFRESH.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 1.0F);
    }

    // ── Helpers ───────────────────────────────────────────────────────────────────

    private void clearFury(LivingEntity entity) {
        // Skips the write when the deadline is already 0.
        if (entity.getPersistentData().getLong("WonderBornFuryUntil") != 0L) {
            entity.getPersistentData().putLong("WonderBornFuryUntil", 0L);
        }
        removeAttr(entity, Attributes.ATTACK_DAMAGE,  FURY_ATK);
        removeAttr(entity, Attributes.ATTACK_SPEED,   FURY_ASPD);
        removeAttr(entity, Attributes.MOVEMENT_SPEED, FURY_SPEED);
        entity.removeEffect(ModEffects.UNSHED_FURY);
    }

    /**
     * ADD_VALUE adds the amount to the base value, as with the Elder Blood armor.
     */
    private static void setAttrFlat(LivingEntity entity, Holder<Attribute> attr, ResourceLocation id, double value) {
        AttributeInstance ai = entity.getAttribute(attr);
        if (ai != null) ai.addOrReplacePermanentModifier(new AttributeModifier(id, value, AttributeModifier.Operation.ADD_VALUE));
    }

    /**
     * ADD_MULTIPLIED_TOTAL multiplies the final value by (1 + value), as with the Fury bonuses and
     * the scale delta.
     */
    private static void setAttr(LivingEntity entity, Holder<Attribute> attr, ResourceLocation id, double value) {
        AttributeInstance ai = entity.getAttribute(attr);
        if (ai != null) ai.addOrReplacePermanentModifier(new AttributeModifier(id, value, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    /**
     * An entity without this attribute is left untouched.
     */
    private static void removeAttr(LivingEntity entity, Holder<Attribute> attr, ResourceLocation id) {
        AttributeInstance ai = entity.getAttribute(attr);
        if (ai != null) ai.removeModifier(id);
    }
}
