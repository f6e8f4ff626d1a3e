/*
 * Gives a player a timed transformation: entering doubles the max magicule, aura and spiritual
 * health attributes, refills those pools, and stores the end game time in the skill instance's
 * tag. The tick method drains health whenever tickCount is a multiple of 600 while the window
 * lasts, so it relies on being called every tick. On expiry it removes the bonuses, clamps the
 * pools to the lowered maxima, records a recoil end time and applies weakness and slowness. All
 * timing compares against the level's game time.
 */
package com.daltario.tensura_minesura.ability.skill.unique.nephilim;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/** Seraphim ult: temporary shed-mortal state (doubled magicule/aura/spirit for a window). */
final class LightSpiritTransform {

    private LightSpiritTransform() {}

    private static final int COOLDOWN = 900;
    private static final long DURATION_TICKS = 180L * 20L; // 3 min
    private static final long DURATION_TICKS_MASTERED = 360L * 20L; // 6 min
    private static final long DEBUFF_TICKS = 600L * 20L; // 10 min
    /**
     * Fraction of max health removed per drain; with 20 max health each drain deals 1.0.
     */
    private static final float HP_DRAIN_PCT_PER_30S = 0.05f;

    private static final ResourceLocation MP_ID = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "light_spirit_mp");
    private static final ResourceLocation AP_ID = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "light_spirit_ap");
    private static final ResourceLocation SHP_ID = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "light_spirit_shp");

    static void enter(ManasSkillInstance instance, ServerPlayer player) {
        // Cooldown is checked before the transformed check, so an attempt while on cooldown shows
        // the message rather than returning silently.
        if (instance.onCoolDown(4)) {
            player.displayClientMessage(Component.literal("§c[Light Spirit] §7Still on cooldown!"), true);
            return;
        }
        if (isTransformed(instance, player)) return;

        // The end is absolute game time; a mastered player entering at game time 1000 ends at 1000
        // + 7200 = 8200.
        long dur = instance.isMastered(player) ? DURATION_TICKS_MASTERED : DURATION_TICKS;
        instance.getOrCreateTag().putLong("SeraphimLightSpiritEnd", player.level().getGameTime() + dur);
        instance.markDirty();

        // Modifiers go on first so the refill below reads the doubled maxima, e.g. a max magicule
        // of 500 becomes 1000 and the pool is set to 1000.
        setMod(player, TensuraAttributes.MAX_MAGICULE, MP_ID);
        setMod(player, TensuraAttributes.MAX_AURA, AP_ID);
        setMod(player, TensuraAttributes.MAX_SPIRITUAL_HEALTH, SHP_ID);

        IExistence ex = TensuraStorages.getExistenceFrom(player);
        if (ex != null) {
            ex.setMagicule(EnergyHelper.getMaxMagicule(player));
            ex.setAura(EnergyHelper.getMaxAura(player));
            ex.setSpiritualHealth(player.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH));
            ex.markDirty();
        }
        instance.setCoolDown(COOLDOWN, 4);

        if (player.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1, player.getZ(), 60, 0.6, 1.2, 0.6, 0.2);
            sl.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.5f, 1.3f);
        }
        player.displayClientMessage(Component.literal("§b§lLight Spirit§r §7You shed your flesh for a moment of pure spirit."), false);
    }

    static boolean isTransformed(ManasSkillInstance instance, ServerPlayer player) {
        // A missing key reads as 0, so a player who never transformed, or whose window tick has
        // cleared, is not reported as transformed.
        return player.level().getGameTime() < instance.getOrCreateTag().getLong("SeraphimLightSpiritEnd");
    }

    static boolean isRecoiling(ManasSkillInstance instance, ServerPlayer player) {
        // Same comparison against the recoil end that tick writes when the window closes; a
        // missing key again means false.
        return player.level().getGameTime() < instance.getOrCreateTag().getLong("SeraphimLightSpiritRecoilEnd");
    }

    static void tick(ManasSkillInstance instance, ServerPlayer player) {
        CompoundTag tag = instance.getOrCreateTag();
        long now = player.level().getGameTime();
        long end = tag.getLong("SeraphimLightSpiritEnd");
        // Zero marks no active window, either never entered or already ended, so the expiry work
        // below runs once per window.
        if (end <= 0) return;

        if (now < end) {
            // Upkeep: drain a share of max HP every 30 seconds while transformed.
            if (player.tickCount % 600 == 0) {
                float drain = player.getMaxHealth() * HP_DRAIN_PCT_PER_30S;
                player.hurt(player.damageSources().magic(), drain);
            }
            return;
        }

        // Window just ended: clamp pools, remove bonuses, apply debuff.
        tag.putLong("SeraphimLightSpiritEnd", 0L);
        // Recoil counts 12000 ticks from the moment expiry is seen, e.g. now 8200 gives 20200.
        tag.putLong("SeraphimLightSpiritRecoilEnd", now + DEBUFF_TICKS);
        instance.markDirty();

        // Removing the modifiers first lowers the maxima so the clamps below cut the pools back; a
        // magicule pool of 1800 with max back to 1000 becomes 1000, while 600 stays 600.
        removeMod(player, TensuraAttributes.MAX_MAGICULE, MP_ID);
        removeMod(player, TensuraAttributes.MAX_AURA, AP_ID);
        removeMod(player, TensuraAttributes.MAX_SPIRITUAL_HEALTH, SHP_ID);

        IExistence ex = TensuraStorages.getExistenceFrom(player);
        if (ex != null) {
            ex.setMagicule(Math.min(ex.getMagicule(), EnergyHelper.getMaxMagicule(player)));
            ex.setAura(Math.min(ex.getAura(), EnergyHelper.getMaxAura(player)));
            ex.setSpiritualHealth(Math.min(ex.getSpiritualHealth(), player.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH)));
            ex.markDirty();
        }
        // Effect durations take an int; 12000 fits, and the min keeps the narrowing cast from
        // wrapping.
        int debuffTicks = (int) Math.min(Integer.MAX_VALUE, DEBUFF_TICKS);
        player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, debuffTicks, 0, false, true, true));
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, debuffTicks, 0, false, true, true));
        player.displayClientMessage(Component.literal("§7The spirit fades, leaving your body hollow for a while."), false);
    }

    private static void setMod(ServerPlayer player, Holder<Attribute> attr, ResourceLocation id) {
        AttributeInstance inst = player.getAttribute(attr);
        if (inst == null) return;
        inst.removeModifier(id);
        // ADD_MULTIPLIED_TOTAL with amount 1.0 multiplies the final attribute value by 2, which is
        // the doubling; removing by id first lets a repeated call replace rather than collide with
        // a modifier of the same id.
        inst.addPermanentModifier(new AttributeModifier(id, 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    private static void removeMod(ServerPlayer player, Holder<Attribute> attr, ResourceLocation id) {
        AttributeInstance inst = player.getAttribute(attr);
        if (inst != null) inst.removeModifier(id);
    }
}
