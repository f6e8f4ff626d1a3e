/*
 * Runs the two Nightmare powers as one intrinsic skill, with onPressed choosing between them by
 * mode index. The tier rank from NightmareData.rank is 0 for non-Nightmares. It scales every
 * Aspect Burst radius, duration and damage. Mode 0 casts the stored Aspect through castAspect, and
 * mode 1 runs transcend at rank 4 only. Each mode keeps its own cooldown slot on the skill
 * instance, and all work happens server-side.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.nightmare;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * The two Nightmare powers, each on its own cooldown:
 *
 *  • Aspect Burst — an AoE manifestation of this Nightmare's ASPECT.
 *  • Transcend    — a Saint-only personal power-up for 15s.
 *
 * Keyed by the Nightmare race tier rank (0 = not a Nightmare). Mode 0 = Aspect Burst, 1 = Transcend.
 */
public class NightmareSpellSkill extends Skill {

    /**
     * Passed to setCoolDown: Aspect Burst uses slot 0 and Transcend slot 1, so one cooling down
     * never blocks the other.
     */
    private static final int CD_ASPECT = 12;    // Aspect Burst cooldown (sec)
    private static final int CD_TRANSCEND = 120; // Transcend cooldown (sec) — Saint's ult

    public NightmareSpellSkill() {
        super(SkillType.INTRINSIC);
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 2; // 0 = Aspect Burst, 1 = Transcend
    }

    /**
     * Toggles between the two modes and ignores direction; any mode other than 0 maps back to 0.
     */
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        return mode == 0 ? 1 : 0;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return mode == 0 ? "nightmare_spell.aspect" : "nightmare_spell.transcend";
    }

    /**
     * Returns early on the client, for non-players and at rank 0. Every refusal returns before
     * setCoolDown, so the cooldown and mastery change only after a cast actually runs.
     */
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide() || !(entity instanceof Player player)
                || !(player.level() instanceof ServerLevel sl)) return;
        int rank = NightmareData.rank(player);
        if (rank <= 0) return; // nothing to burst/transcend as

        if (mode == 0) { // Aspect Burst — AoE flavored by the Aspect
            // The cooldown is checked before the Aspect, so a cooling player sees the timer even
            // with no Aspect stored; passing true shows the text on the action bar.
            if (instance.onCoolDown(0)) { coolMsg(player, instance.getCoolDown(0)); return; }
            NightmareAspect aspect = NightmareData.getAspect(player);
            // Null means no Aspect is stored yet or the stored name matches no constant;
            // NightmareData.rollIfAbsent assigns one from the player tick handler.
            if (aspect == null) { player.displayClientMessage(Component.literal("§7Your Aspect has not yet awoken."), true); return; }
            castAspect(player, sl, aspect, rank);
            instance.setCoolDown(CD_ASPECT, 0);
            instance.addMasteryPoint(player);
        } else { // Transcend — Saint-only self power-up
            if (rank < 4) { player.displayClientMessage(Component.literal("§8Only a §fSaint§8 may transcend their flesh."), true); return; }
            if (instance.onCoolDown(1)) { coolMsg(player, instance.getCoolDown(1)); return; }
            transcend(player, sl);
            instance.setCoolDown(CD_TRANSCEND, 1);
            instance.addMasteryPoint(player);
        }
    }

    private static void coolMsg(Player p, int secs) {
        p.displayClientMessage(Component.literal("§8Your soul must recover. §7(" + secs + "s)"), true);
    }

    // ---- Aspect Burst --------------------------------------------------------------------------

    private void castAspect(Player p, ServerLevel sl, NightmareAspect aspect, int r) {
        // Rank r drives every value; radius is 3 + r, so 4 blocks at rank 1 and 7 at rank 4.
        // SHADOW and STEEL affect only the caster, while the other four act on forEnemies targets.
        double radius = 3 + r; // sleeper 4 .. saint 7
        Vec3 c = p.position();
        switch (aspect) {
            case SHADOW -> { // shadow step forward + vanish + haste
                // Ticks: r * 40 gives 40 (2s) at rank 1 up to 160 (8s) at rank 4; amplifier 1 is
                // Speed II.
                int dur = r * 40; // ~2-8s
                p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, dur, 1, false, false, true));
                p.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, dur, 0, false, false, true));
                Vec3 dash = p.getLookAngle().scale(1.6).add(0, 0.2, 0);
                // Replaces velocity with 1.6 times the look vector plus a small lift; hurtMarked
                // makes the server send the new motion to the client.
                p.setDeltaMovement(dash); p.hurtMarked = true;
                sl.sendParticles(ParticleTypes.SMOKE, c.x, c.y + 1, c.z, 40, 0.5, 0.6, 0.5, 0.05);
                sl.playSound(null, p.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1f, 0.6f);
            }
            // Fire for 80 + 20r ticks and 4r damage per target: at rank 3 that is 140 ticks and 12
            // damage.
            case FLAME -> { forEnemies(p, radius, e -> { e.setRemainingFireTicks(80 + r * 20); e.hurt(p.damageSources().onFire(), 4f * r); });
                sl.sendParticles(ParticleTypes.FLAME, c.x, c.y + 1, c.z, 60, radius * 0.5, 0.6, radius * 0.5, 0.1);
                sl.playSound(null, p.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.2f, 0.6f); }
            // Slowness III for 60 + 20r ticks, 140 + 20r frozen ticks and 2r freeze damage; rank 2
            // gives 100, 180 and 4.
            case FROST -> { forEnemies(p, radius, e -> { e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60 + r * 20, 2, false, true));
                    e.setTicksFrozen(140 + r * 20); e.hurt(p.damageSources().freeze(), 2f * r); });
                sl.sendParticles(ParticleTypes.SNOWFLAKE, c.x, c.y + 1, c.z, 60, radius * 0.5, 0.6, radius * 0.5, 0.05);
                sl.playSound(null, p.blockPosition(), SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 1f, 0.8f); }
            case GLUTTONY -> { // predatory drain: damage in radius + heal per enemy struck
                // A one-element array lets the lambda count hits, since captured locals must be
                // effectively final.
                int[] healed = {0};
                forEnemies(p, radius, e -> { e.hurt(p.damageSources().magic(), 3f * r); healed[0]++; });
                // Heals 2 + r per entity struck: three targets at rank 2 restore 12 health, and no
                // targets restore nothing.
                p.heal(healed[0] * (2f + r));
                sl.sendParticles(ParticleTypes.DAMAGE_INDICATOR, c.x, c.y + 1, c.z, 20, radius * 0.4, 0.5, radius * 0.4, 0.1);
                sl.playSound(null, p.blockPosition(), SoundEvents.PLAYER_BURP, SoundSource.PLAYERS, 1f, 0.5f); }
            // Reaches one block beyond the normal radius.
            case FEAR -> { forEnemies(p, radius + 1, e -> {
                    e.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60 + r * 20, 0, false, true));
                    e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60 + r * 20, 1, false, true));
                    e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100 + r * 20, 1, false, true));
                    if (e instanceof Mob m) m.setTarget(null); }); // break their focus
                sl.sendParticles(ParticleTypes.SQUID_INK, c.x, c.y + 1, c.z, 40, radius * 0.5, 0.6, radius * 0.5, 0.02);
                sl.playSound(null, p.blockPosition(), SoundEvents.WARDEN_ROAR, SoundSource.PLAYERS, 1f, 0.7f); }
            case STEEL -> { int dur = (5 + r) * 20; // defense burst: resistance + absorption
                p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, dur, 1, false, false, true));
                // The amplifier equals the rank, so a Saint gets Absorption V for (5 + 4) * 20 =
                // 180 ticks.
                p.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, dur, r, false, false, true));
                sl.sendParticles(ParticleTypes.CRIT, c.x, c.y + 1, c.z, 30, 0.5, 0.6, 0.5, 0.1);
                sl.playSound(null, p.blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.8f, 1.2f); }
        }
    }

    /** applies fn to every living entity near the player (not the player, not allies) within radius. */
    private static void forEnemies(Player p, double radius, Consumer<LivingEntity> fn) {
        // Searches the bounding box grown by radius on each side, a box rather than a sphere, so
        // corner targets can sit farther than radius away. Unlike the fear aura in
        // NightmareEvents, other players count unless allied.
        List<LivingEntity> targets = p.level().getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(radius),
                e -> e != p && e.isAlive() && !e.isAlliedTo(p));
        for (LivingEntity e : targets) fn.accept(e);
    }

    // ---- Transcend -----------------------------------------------------------------------------

    private void transcend(Player p, ServerLevel sl) {
        // 300 ticks (15s) of strength, speed, resistance and regeneration at amplifier 2 (level
        // III), plus fire resistance and glowing. The flags make them non-ambient with no
        // particles but with icons shown.
        int dur = 300; // 15s spike
        p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, dur, 2, false, false, true));
        p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, dur, 2, false, false, true));
        p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, dur, 2, false, false, true));
        p.addEffect(new MobEffectInstance(MobEffects.REGENERATION, dur, 2, false, false, true));
        p.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, dur, 0, false, false, true));
        p.addEffect(new MobEffectInstance(MobEffects.GLOWING, dur, 0, false, false, true));
        // These go to chat as system messages, unlike the action-bar refusals in onPressed.
        p.sendSystemMessage(Component.literal("§5✦ §dYou transcend the limits of flesh."));
        p.sendSystemMessage(Component.literal("§7\"For an instant, you are more than mortal.\""));
        Vec3 c = p.position();
        sl.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, c.x, c.y + 1, c.z, 80, 0.6, 1.0, 0.6, 0.1);
        sl.sendParticles(ParticleTypes.END_ROD, c.x, c.y + 1, c.z, 40, 0.5, 1.0, 0.5, 0.08);
        sl.playSound(null, p.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 1.2f, 1.2f);
        sl.playSound(null, p.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1f, 0.6f);
    }
}
