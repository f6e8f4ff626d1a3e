/*
 * Keeps the server-side state of the Rivers' Debt skill in entity persistent data: bleed stacks
 * and their source on victims, and mark, stealth and Hollow Step fields on the player.
 * applyBleed(), setMark() and enterStealth() write this state; onEntityTick() turns stacks into
 * damage and decay, onPlayerTick() purges foreign katanas, applies slot-gated crit and heat sense
 * and expires the toggle, stealth and mark, and onDeath() pays aura. Silence is shared by Hollow
 * Step and stealth, so each exit path leaves the player silent while the other is still active.
 */
package com.daltario.tensura_minesura.event;

import com.daltario.tensura_minesura.TextAnim;
import com.daltario.tensura_minesura.item.unique.UrakuKatanaItem;
import com.daltario.tensura_minesura.registry.unique.UniqueSkills;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

/**
 * Drives Rivers' Returning Debt: the blood-bleed DOT ({@link #applyBleed}), Predator's-Eye mark
 * speed, Hollow Step, Go for the Eyes stealth, the ownership-locked katana, and the passive
 * crit + heat sense, all gated on the actual skill being owned, toggled or in a slot.
 */
public class RiversDebtHandler {

    /**
     * NBT keys in entity persistent data; the bleed keys live on the victim, the rest on the
     * player holding the skill.
     */
    private static final String BLEED = "RiversBleed";
    private static final String BLEED_SRC = "RiversBleedSrc";
    private static final String BLEED_LAST = "RiversBleedLast";
    private static final String BLEED_STRONG = "RiversBleedStrong";
    private static final String MARK = "RiversMark";
    private static final String MARK_EXPIRY = "RiversMarkExpiry";
    private static final String STEALTH_UNTIL = "RiversStealthUntil";
    private static final String HOLLOW = "RiversHollow";
    private static final ResourceLocation MARK_SPEED = rl("rivers_mark_speed");
    private static final ResourceLocation STEALTH_SPEED = rl("rivers_stealth_speed");
    private static final ResourceLocation CRIT_MOD = rl("rivers_debt_crit");
    private static final ResourceLocation BLOOD_SENSE = rl("rivers_blood_sense");
    private static final double BLOOD_SENSE_RADIUS = 24.0;
    /**
     * Ticks between losing one bleed stack, counted from the last application or the last decay.
     */
    private static final int BLEED_FALLOFF = 30;
    private static final double HOLLOW_AP_PER_TICK = 1.0;
    /**
     * RGB colour for the dust particles, a dark red.
     */
    private static final Vector3f BLOOD = new Vector3f(0.55f, 0.0f, 0.0f);

    private static ResourceLocation rl(String p) {
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", p);
    }

    /**
     * Adds blood stacks to the target (capped at 4).
     */
    public static void applyBleed(LivingEntity owner, LivingEntity target, int add, boolean strong) {
        if (target.level().isClientSide) return;
        CompoundTag d = target.getPersistentData();
        // Stacks add and cap at 4: 3 existing plus 2 gives 4. Each call also resets the decay
        // timer and overwrites source and strength, so the latest attacker owns the whole stack.
        int v = Math.min(4, d.getInt(BLEED) + add);
        d.putInt(BLEED, v);
        d.putString(BLEED_SRC, owner.getStringUUID());
        d.putLong(BLEED_LAST, target.level().getGameTime());
        d.putBoolean(BLEED_STRONG, strong);
        if (target.level() instanceof ServerLevel sl) {
            sl.sendParticles(new DustParticleOptions(BLOOD, 1.5f), target.getX(),
                    target.getY() + target.getBbHeight() * 0.6, target.getZ(), 12, 0.3, 0.3, 0.3, 0.05);
        }
    }

    public static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity victim) || victim.level().isClientSide) return;
        CompoundTag d = victim.getPersistentData();
        int stacks = d.getInt(BLEED);
        if (stacks <= 0) return;
        ServerLevel level = (ServerLevel) victim.level();
        long now = level.getGameTime();
        // Decay runs every tick before the damage check. With 4 stacks and no reapplication,
        // stacks drop to 3, 2 and 1 at 30, 60 and 90 ticks, and all bleed keys are removed at 120.
        if (now - d.getLong(BLEED_LAST) >= BLEED_FALLOFF) {
            stacks--;
            d.putLong(BLEED_LAST, now);
            if (stacks <= 0) {
                clearBleed(victim);
                return;
            }
            d.putInt(BLEED, stacks);
        }
        // World game time is shared, so every bleeding entity takes its damage on the same tick
        // once per second.
        if (now % 20 != 0) return;
        double perStack = d.getBoolean(BLEED_STRONG) ? 0.017 : 0.013;
        // Damage scales with current health, so it shrinks as the victim weakens. Example: 100
        // health and 4 strong stacks give 100 * 0.017 * 4 = 6.8, or 8.84 if the victim is the
        // source player's marked target.
        float dmg = (float) (victim.getHealth() * perStack * stacks);
        // uuid() yields null for an empty or malformed string; when no online player is found the
        // damage carries no attacker and the mark bonus is skipped.
        ServerPlayer src = level.getServer().getPlayerList().getPlayer(uuid(d.getString(BLEED_SRC)));
        if (src != null && victim.getStringUUID().equals(src.getPersistentData().getString(MARK))) dmg *= 1.3f; // Predator's Eye
        DamageSource source = src != null
                ? level.damageSources().source(DamageTypes.MOB_ATTACK, src)
                : level.damageSources().source(DamageTypes.MOB_ATTACK);
        // Restoring the saved value after hurt() keeps a bleed tick from granting fresh
        // invulnerability frames that would block the next real hit.
        int inv = victim.invulnerableTime;
        victim.invulnerableTime = 0; // bleed ticks ignore invulnerability frames
        victim.hurt(source, dmg);
        victim.invulnerableTime = inv;
        level.sendParticles(new DustParticleOptions(BLOOD, 1.6f), victim.getX(),
                victim.getY() + victim.getBbHeight() * 0.5, victim.getZ(), 8, 0.25, 0.4, 0.25, 0.03);
    }

    private static void clearBleed(LivingEntity e) {
        CompoundTag d = e.getPersistentData();
        d.remove(BLEED);
        d.remove(BLEED_SRC);
        d.remove(BLEED_LAST);
        d.remove(BLEED_STRONG);
    }

    /**
     * Overwrites any earlier mark; the +0.02 flat movement speed modifier is added only if absent,
     * so repeated marks do not stack speed and only move the expiry.
     */
    public static void setMark(ServerPlayer player, LivingEntity target, int ticks) {
        CompoundTag d = player.getPersistentData();
        d.putString(MARK, target.getStringUUID());
        d.putLong(MARK_EXPIRY, player.level().getGameTime() + ticks);
        setSpeed(player, MARK_SPEED, 0.02);
    }

    private static void clearMark(Player player) {
        player.getPersistentData().remove(MARK);
        player.getPersistentData().remove(MARK_EXPIRY);
        removeMod(player, MARK_SPEED);
    }

    /**
     * An absent or zeroed STEALTH_UNTIL reads as 0, so this is false unless a window is open.
     */
    public static boolean isStealthed(LivingEntity e) {
        return e.level().getGameTime() < e.getPersistentData().getLong(STEALTH_UNTIL);
    }

    public static void enterStealth(ServerPlayer player, int ticks) {
        player.getPersistentData().putLong(STEALTH_UNTIL, player.level().getGameTime() + ticks);
        // Effects outlast the window by 40 ticks; onPlayerTick() repaints them with the exact
        // remaining time each second and calls breakStealth() at expiry, which removes them.
        player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, ticks + 40, 0, false, false, true));
        player.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT), ticks + 40, 0, false, false, true));
        player.setSilent(true);
        setSpeed(player, STEALTH_SPEED, 0.03);
        // Hides the player from other players' tab lists until breakStealth() re-adds them.
        tab(player, false);
    }

    public static void breakStealth(LivingEntity e) {
        if (!(e instanceof ServerPlayer player)) return;
        player.getPersistentData().putLong(STEALTH_UNTIL, 0L);
        player.removeEffect(MobEffects.INVISIBILITY);
        player.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT));
        removeMod(player, STEALTH_SPEED);
        tab(player, true);
        // Silence stays on while Hollow Step is active; endHollowStep() mirrors this by checking
        // stealth.
        player.setSilent(player.getPersistentData().getBoolean(HOLLOW));
    }

    public static void endHollowStep(LivingEntity e) {
        e.getPersistentData().putBoolean(HOLLOW, false);
        if (e instanceof ServerPlayer p) p.setSilent(isStealthed(p));
    }

    /**
     * Resets every player-side state this handler owns; non-players are ignored and bleed stacks
     * on other entities are untouched.
     */
    public static void clearAll(LivingEntity e) {
        if (e instanceof ServerPlayer p) {
            clearMark(p);
            removeMod(p, STEALTH_SPEED);
            p.getPersistentData().putLong(STEALTH_UNTIL, 0L);
            p.getPersistentData().putBoolean(HOLLOW, false);
            p.setSilent(false);
            p.removeEffect(MobEffects.INVISIBILITY);
            p.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT));
            setCrit(p, false);
            setHeatSense(p, false);
        }
    }

    /**
     * Kills by an owner restore aura; a marked target's death pays out aura and clears the mark.
     */
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (dead.level().isClientSide) return;
        ServerLevel level = (ServerLevel) dead.level();
        // Any kill by an owner restores 10% of max aura.
        if (event.getSource().getEntity() instanceof ServerPlayer killer && owns(killer)) {
            // Example: a killer with 5000 max aura gains 500.
            io.github.manasmods.tensura.util.EnergyHelper.gainAura(killer,
                    io.github.manasmods.tensura.util.EnergyHelper.getMaxAura(killer) * 0.1,
                    io.github.manasmods.tensura.util.EnergyHelper.GainType.NORMAL);
        }
        // Marked-target payoff, whoever landed the kill.
        for (ServerPlayer p : level.getServer().getPlayerList().getPlayers()) {
            // Every online owner whose mark is the dead entity is paid 1500 aura and loses the
            // mark, so several players marking the same target are each paid once.
            if (!dead.getStringUUID().equals(p.getPersistentData().getString(MARK)) || !owns(p)) continue;
            io.github.manasmods.tensura.util.EnergyHelper.gainAura(p, 1500.0,
                    io.github.manasmods.tensura.util.EnergyHelper.GainType.NORMAL);
            p.displayClientMessage(TextAnim.wrap("wave", "The mark is spent.", net.minecraft.ChatFormatting.DARK_RED), true);
            clearMark(p);
        }
    }

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Ownership lock: the katana vanishes from any inventory but its owner's.
        for (int s = 0; s < player.getInventory().getContainerSize(); s++) {
            ItemStack st = player.getInventory().getItem(s);
            // Runs every tick over every slot; a katana whose stored owner string differs from
            // this player's UUID is deleted outright, not dropped.
            if (UrakuKatanaItem.isKatana(st)
                    && !UrakuKatanaItem.ownerOf(st)
                    .equals(player.getStringUUID())) {
                player.getInventory().setItem(s, ItemStack.EMPTY);
                ((ServerLevel) player.level()).sendParticles(net.minecraft.core.particles.ParticleTypes.CRIMSON_SPORE,
                        player.getX(), player.getY() + 1.0, player.getZ(), 8, 0.2, 0.3, 0.2, 0.05);
            }
        }
        ManasSkillInstance inst = SkillAPI.getSkillsFrom(player)
                .getSkill(UniqueSkills.RIVERS_DEBT.get().getRegistryName()).orElse(null);
        // Without the skill, crit is removed and no Hollow Step, stealth or mark upkeep runs.
        if (inst == null) { setCrit(player, false); return; }
        long now = player.level().getGameTime();
        CompoundTag d = player.getPersistentData();
        // Slot membership decides both passives each tick; setCrit() and setHeatSense() add their
        // modifier only when absent, so repeated calls just look it up.
        boolean inSlot = ((TensuraSkill) inst.getSkill()).isInSlot(player);

        // Passive grants follow slot membership.
        setCrit(player, inSlot);
        setHeatSense(player, inSlot);

        // Hollow Step: toggled maintenance + footfall silence for the stalk window.
        if (inst.isToggled()) {
            // Checked every tick with HOLLOW_AP_PER_TICK as the amount; once energy runs short the
            // toggle is switched off and marked dirty, and silence is settled by endHollowStep().
            if (io.github.manasmods.tensura.util.EnergyHelper.isOutOfEnergy(player, HOLLOW_AP_PER_TICK, 0.0)) {
                inst.setToggled(false);
                inst.markDirty();
                endHollowStep(player);
            } else {
                d.putBoolean(HOLLOW, true);
                player.setSilent(true);
            }
        } else if (d.getBoolean(HOLLOW)) {
            // The toggle was turned off elsewhere while the flag was still set, so clean up once.
            endHollowStep(player);
        }

        // Go for the Eyes: stealth effects repainted every second until it expires.
        if (d.getLong(STEALTH_UNTIL) > 0L) {
            // Expiry is tested every tick, so stealth ends on the exact tick even though the
            // effects are only repainted once per second.
            if (now >= d.getLong(STEALTH_UNTIL)) {
                breakStealth(player);
            } else if (now % 20 == 0) {
                // Example: 90 ticks left gives both effects a 90-tick duration, so they end with
                // the window rather than 40 ticks after it.
                int left = (int) (d.getLong(STEALTH_UNTIL) - now);
                player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, left, 0, false, false, true));
                player.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT), left, 0, false, false, true));
            }
        }

        // Predator's Eye upkeep.
        if (!d.getString(MARK).isEmpty()) {
            LivingEntity marked = findMarked(player, d.getString(MARK));
            // The mark clears on expiry, on the target's death, or when no entity with that UUID
            // is within 64 blocks of the player's bounding box.
            if (now >= d.getLong(MARK_EXPIRY) || marked == null || !marked.isAlive()) clearMark(player);
        }
    }

    // ====================== Heat sense while the skill is in a slot ======================

    private static void setHeatSense(ServerPlayer player, boolean on) {
        net.minecraft.world.entity.ai.attributes.AttributeInstance in =
                player.getAttribute(io.github.manasmods.tensura.registry.attribute.TensuraAttributes.HEAT_SENSE_RADIUS);
        if (in == null) return;
        if (on) {
            // Added only if absent, so the per-tick call does not replace the modifier each time;
            // it adds 24 to the heat sense radius.
            if (in.getModifier(BLOOD_SENSE) == null) {
                in.addOrReplacePermanentModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                        BLOOD_SENSE, BLOOD_SENSE_RADIUS,
                        net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
            }
        } else {
            in.removeModifier(BLOOD_SENSE);
        }
    }

    private static LivingEntity findMarked(ServerPlayer player, String uuid) {
        // Searches the player's box inflated by 64 in each direction, in the player's own level
        // only, and returns the first match or null.
        for (LivingEntity e : ((ServerLevel) player.level()).getEntitiesOfClass(
                LivingEntity.class, player.getBoundingBox().inflate(64.0), x -> x.getStringUUID().equals(uuid))) {
            return e;
        }
        return null;
    }

    private static boolean owns(ServerPlayer p) {
        // Ownership means the skill is learned, whatever its slot or toggle state.
        return SkillAPI.getSkillsFrom(p).getSkill(UniqueSkills.RIVERS_DEBT.get().getRegistryName()).isPresent();
    }

    private static UUID uuid(String s) {
        try {
            // Empty and malformed strings both yield null.
            return s.isEmpty() ? null : UUID.fromString(s);
        } catch (Exception e) {
            return null;
        }
    }

    private static void tab(ServerPlayer player, boolean show) {
        // The player itself is skipped so its own tab list keeps its entry; showing sends an
        // initializing info-update packet, hiding sends a remove packet by UUID.
        if (show) {
            net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket add =
                    net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket.createPlayerInitializing(
                            java.util.List.of(player));
            for (ServerPlayer other : player.server.getPlayerList().getPlayers()) {
                if (other != player) other.connection.send(add);
            }
        } else {
            net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket rem =
                    new net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket(
                            java.util.List.of(player.getUUID()));
            for (ServerPlayer other : player.server.getPlayerList().getPlayers()) {
                if (other != player) other.connection.send(rem);
            }
        }
    }

    private static void setSpeed(LivingEntity e, ResourceLocation id, double val) {
        net.minecraft.world.entity.ai.attributes.AttributeInstance in =
                e.getAttribute(Attributes.MOVEMENT_SPEED);
        // Only added when absent, so a second caller cannot stack or change the value; removeMod()
        // works only on movement speed.
        if (in != null && in.getModifier(id) == null) {
            in.addOrReplacePermanentModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(id, val,
                    net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
        }
    }

    private static void removeMod(LivingEntity e, ResourceLocation id) {
        net.minecraft.world.entity.ai.attributes.AttributeInstance in =
                e.getAttribute(Attributes.MOVEMENT_SPEED);
        if (in != null) in.removeModifier(id);
    }

    private static void setCrit(LivingEntity e, boolean on) {
        net.minecraft.world.entity.ai.attributes.AttributeInstance in =
                e.getAttribute(io.github.manasmods.manascore.attribute.api.ManasCoreAttributes.CRITICAL_ATTACK_CHANCE);
        if (in == null) return;
        if (on) {
            if (in.getModifier(CRIT_MOD) == null) {
                // Adds a flat 100 to critical attack chance while the skill is in a slot.
                in.addOrReplacePermanentModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                        CRIT_MOD, 100.0, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
            }
        } else {
            in.removeModifier(CRIT_MOD);
        }
    }
}
