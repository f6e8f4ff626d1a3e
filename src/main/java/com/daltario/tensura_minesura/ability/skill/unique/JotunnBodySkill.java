/*
 * Turns a toggled skill into a frost giant form: toggling on adds fixed-id attribute modifiers for
 * size, knockback, damage and armor, and each server tick keeps an endless Strength effect and
 * snow particles going. While the skill is in a slot, damage hooks cut incoming physical damage,
 * ignore water damage, strike back at physical attackers and build a frost chain on outgoing hits.
 * Three modes are amplify (press), glaciate (hold) and frost pulse (press), and each uses the
 * cooldown slot that matches its mode index. Instance NBT keeps the "amplified" and "glacHeld"
 * flags between these calls.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import com.daltario.tensura_minesura.registry.sound.ModSounds;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class JotunnBodySkill extends BaseUniqueSkill {
    private static ResourceLocation rl(String p) { return ResourceLocation.fromNamespaceAndPath("tensura_minesura", p); }

    /**
     * Fixed modifier ids let setAttribute replace the old value instead of stacking it, and let
     * removeAttr find the same modifier again.
     */
    private static final ResourceLocation SCALE_MOD = rl("jotunn_scale");
    private static final ResourceLocation KBR_MOD   = rl("jotunn_kbr");
    private static final ResourceLocation KB_MOD    = rl("jotunn_kb");
    private static final ResourceLocation DMG_MOD   = rl("jotunn_dmg");
    private static final ResourceLocation ARMOR_MOD = rl("jotunn_armor");

    /**
     * Energy amounts passed to EnergyHelper.isOutOfEnergy by each ability; the cooldowns below go
     * to setCoolDown in the slot of their mode.
     */
    private static final double AMPLIFY_MP = 400;
    private static final double GLACIATE_MP = 100;
    private static final double PULSE_MP = 3000;
    private static final int AMPLIFY_CD = 90;
    private static final int GLACIATE_CD = 22;
    private static final int PULSE_CD = 15;

    @Override public int getModes(ManasSkillInstance i) { return 3; }
    @Override public String getModeId(ManasSkillInstance i, int m) {
        return switch(m) { case 0 -> "amplify_frost"; case 1 -> "glaciate"; case 2 -> "frost_pulse"; default -> "default"; };
    }
    public boolean canBeToggled(ManasSkillInstance i, LivingEntity e) { return true; }
    public boolean canTick(ManasSkillInstance i, LivingEntity e) { return i.isToggled(); }
    /**
     * Both costs are zero because each ability checks its own energy amount through EnergyHelper.
     */
    public double getAuraCost(LivingEntity e, ManasSkillInstance i, int m) { return 0; }
    public double getMagiculeCost(LivingEntity e, ManasSkillInstance i, int m) { return 0; }

    public void onToggleOn(ManasSkillInstance i, LivingEntity e) {
        // Starts with the base values (amp false), so a fresh toggle is never amplified even if
        // the flag was left set.
        applyColossusBuffs(e, false);
        e.level().playSound(null, e.getX(), e.getY(), e.getZ(), SoundEvents.PLAYER_LEVELUP, TensuraSkill.ABILITY_SOUND, 1f, 0.5f);
    }

    @Override public void onToggleOff(ManasSkillInstance i, LivingEntity e) {
        // Clears the flag so the next toggle on and the next amplify press start from the base
        // state.
        removeColossusBuffs(e);
        removeInfiniteEffect(e, MobEffects.DAMAGE_BOOST);
        i.getOrCreateTag().putBoolean("amplified", false);
        i.markDirty();
    }

    public void onTick(ManasSkillInstance i, LivingEntity e) {
        if (e.level().isClientSide || !i.isToggled()) return;
        // A duration of -1 makes the effect endless; adding it every tick restores it if something
        // else removed it.
        e.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, -1, 0, false, false, true));
        // Particles are spawned only on every third game tick, and the spread grows with the
        // entity's width, so a scaled-up body gets a wider cloud.
        if (e.level().getGameTime() % 3L == 0L && e.level() instanceof ServerLevel sl) {
            double r = e.getBbWidth() * 1.2;
            sl.sendParticles(ParticleTypes.SNOWFLAKE, e.getX(), e.getY()+e.getBbHeight()*0.5, e.getZ(), 10, r, e.getBbHeight()*0.6, r, 0.02);
        }
    }

    // Water elemental damage is ignored, physical damage is reduced by 30%
    public boolean onTakenDamage(ManasSkillInstance i, LivingEntity e, DamageSource s, Changeable<Float> amount) {
        // When the skill is not in a slot, damage passes through unchanged.
        if (!isInSlot(e)) return true;
        // Returning false drops this hit, as the comment above says.
        if (s.is(TensuraDamageTypes.WATER_ELEMENTAL)) return false;
        // For example, 20 physical damage becomes 14.
        if (TensuraDamageHelper.isPhysicalAttack(s)) amount.set(amount.get() * 0.7f);
        return true;
    }

    public boolean onBeingDamaged(ManasSkillInstance i, LivingEntity e, DamageSource s, float amount) {
        if (!isInSlot(e)) return true;
        // Any physical hit costs a living attacker a flat 10 water damage, whatever the size of
        // the hit.
        if (TensuraDamageHelper.isPhysicalAttack(s) && s.getEntity() instanceof LivingEntity attacker)
            attacker.hurt(createSource(i, e, TensuraDamageTypes.WATER_ELEMENTAL, 0), 10f);
        // A player source gets Energy Blockade for 400 ticks at amplifier 3.
        if (s.getEntity() instanceof Player p)
            p.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.ENERGY_BLOCKADE), 400, 3));
        return true;
    }

    // Physical hits build a frost chain; at 3 stacks a bonus ice hit chills the target and the chain resets
    public boolean onDamageEntity(ManasSkillInstance i, LivingEntity e, LivingEntity t, DamageSource s, Changeable<Float> amount) {
        if (!isInSlot(e)) return true;
        // Only while toggled: 8 water damage becomes 14.
        if (i.isToggled() && s.is(TensuraDamageTypes.WATER_ELEMENTAL)) amount.set(amount.get() * 1.75f);
        if (TensuraDamageHelper.isPhysicalOrBattlewill(s, e)) {
            int c = advanceChain(i, e, "frostChain");
            // Damage scales with the chain count returned by advanceChain before the payoff check,
            // so the bonus ice hit below is based on the already boosted amount.
            amount.set(amount.get() * (1f + c * CHAIN_PER_STACK));
            if (c >= CHAIN_MAX) {
                bonusElementalHit(i, e, t, TensuraDamageTypes.ICE_ELEMENTAL, 0, amount.get() * CHAIN_PAYOFF);
                t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 2));
                t.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.CHILL), 100, 1));
                e.level().playSound(null, t.getX(), t.getY(), t.getZ(), ModSounds.CHAIN_FROST.get(), TensuraSkill.ABILITY_SOUND, 1.5f, 1.0f);
                if (e.level() instanceof ServerLevel sl) {
                    sl.sendParticles(ParticleTypes.SNOWFLAKE, t.getX(), t.getY()+t.getBbHeight()*0.6, t.getZ(), 30, 0.4, 0.6, 0.4, 0.06);
                    sl.sendParticles(ParticleTypes.ITEM_SNOWBALL, t.getX(), t.getY()+t.getBbHeight()*0.5, t.getZ(), 15, 0.3, 0.4, 0.3, 0.15);
                }
                // The chain restarts only after a payoff, so each payoff needs a fresh run up to
                // CHAIN_MAX.
                resetChain(i, "frostChain");
            }
        }
        return true;
    }

    public void onPressed(ManasSkillInstance i, LivingEntity e, int k, int m) {
        if (e.level().isClientSide) return;
        // Amplify checks its own cooldown inside, because turning it off must still work while it
        // is cooling down. Frost pulse is gated here, and mode 1 does nothing on press since
        // glaciate runs through onHeld.
        if (m == 0) amplifyFrost(i, e);
        else if (m == 2 && !i.onCoolDown(2)) frostPulse(i, e);
    }

    public boolean onHeld(ManasSkillInstance i, LivingEntity e, int ticks, int m) {
        if (m != 1) return false;
        // The effect fires only on every fourth tick of the hold; the ticks in between keep the
        // hold alive without doing anything.
        if (ticks % 4 != 0) return true;
        if (e.level().isClientSide) return true;
        // Returning false once energy runs out means glacHeld is only set after at least one paid
        // pulse.
        if (EnergyHelper.isOutOfEnergy(e, 0, GLACIATE_MP)) return false;
        i.getOrCreateTag().putBoolean("glacHeld", true);
        i.markDirty();
        // Since ticks here are multiples of 4, the sound plays at ticks 4, 36, 68 and so on, every
        // 32 ticks. Mastery is given every 20 ticks, starting at 20.
        if (ticks % 32 == 4) e.level().playSound(null, e.getX(), e.getY(), e.getZ(), TensuraSoundEvents.CAST_ICE.get(), TensuraSkill.ABILITY_SOUND, 1f, 0.7f);
        if (ticks % 20 == 0 && ticks > 0) i.addMasteryPoint(e);
        // Damage ramps by 5 for every 200 ticks held and stops at 100: at 400 ticks t is 2, giving
        // 20, and t is capped at 18, giving 100.
        int t = Math.min(18, ticks / 200);
        float dmg = Math.min(100f, 10f + t * 5f);
        AABB box = e.getBoundingBox().inflate(10);
        // Enemies within 10 blocks of the bounding box are hit, leaving out the user and its
        // allies.
        for (LivingEntity x : e.level().getEntitiesOfClass(LivingEntity.class, box, n -> n != e && !n.isAlliedTo(e))) {
            x.hurt(createSource(i, e, TensuraDamageTypes.WATER_ELEMENTAL, 1), dmg);
            x.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1));
        }
        // The user gets mild hidden slowness while channelling.
        e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 0, false, false, false));
        // The cast is safe here because client-side calls returned earlier.
        ServerLevel sl = (ServerLevel) e.level();
        sl.sendParticles(ParticleTypes.SNOWFLAKE, e.getX(), e.getY()+1, e.getZ(), 25, 5, 1, 5, 0.05);
        sl.sendParticles(ParticleTypes.SNOWFLAKE, e.getX(), e.getY()+2, e.getZ(), 10, 4, 0.5, 4, 0.08);
        return true;
    }

    public void onRelease(ManasSkillInstance i, LivingEntity e, int ticks, int k, int m) {
        // Cooldown is applied only if a pulse actually ran during this hold, so a hold that was
        // cut short by lack of energy costs no cooldown.
        if (m == 1 && !e.level().isClientSide && i.getOrCreateTag().getBoolean("glacHeld")) {
            i.getOrCreateTag().remove("glacHeld"); i.setCoolDown(GLACIATE_CD, 1); i.markDirty();
        }
    }

    private void amplifyFrost(ManasSkillInstance i, LivingEntity e) {
        // Amplification needs the base form to be active.
        if (!i.isToggled()) { if (e instanceof Player p) p.displayClientMessage(Component.literal("Frost Colossus must be active!").withStyle(ChatFormatting.RED), true); return; }
        boolean a = i.getOrCreateTag().getBoolean("amplified");
        // Pressing while amplified switches back to the base values, which overwrite the same
        // modifier ids, and starts the cooldown. Cooldown starts on deactivation, not on
        // activation.
        if (a) {
            i.getOrCreateTag().putBoolean("amplified", false);
            applyColossusBuffs(e, false); i.markDirty();
            e.level().playSound(null, e.getX(), e.getY(), e.getZ(), TensuraSoundEvents.BUFF_DEACTIVATE.get(), TensuraSkill.ABILITY_SOUND, 1f, 0.8f);
            i.setCoolDown(AMPLIFY_CD, 0); return;
        }
        // Activation is blocked while slot 0 is cooling down or energy is short.
        if (i.onCoolDown(0)) return;
        if (EnergyHelper.isOutOfEnergy(e, 0, AMPLIFY_MP)) return;
        applyColossusBuffs(e, true); i.getOrCreateTag().putBoolean("amplified", true); i.markDirty();
        if (e.level() instanceof ServerLevel sl) sl.sendParticles(ParticleTypes.SNOWFLAKE, e.getX(), e.getY()+1, e.getZ(), 40, 1, 1.5, 1, 0.2);
        e.level().playSound(null, e.getX(), e.getY(), e.getZ(), TensuraSoundEvents.TRANSFORM_BERSERKER.get(), TensuraSkill.ABILITY_SOUND, 1f, 0.8f);
        i.addMasteryPoint(e);
    }

    private void frostPulse(ManasSkillInstance i, LivingEntity e) {
        Level level = e.level();
        if (EnergyHelper.isOutOfEnergy(e, 0, PULSE_MP)) return;
        // The area reaches 12 blocks around the bounding box, wider than glaciate's 10, and each
        // enemy in it takes a flat 50 damage plus slowness II.
        AABB box = e.getBoundingBox().inflate(12);
        for (LivingEntity x : level.getEntitiesOfClass(LivingEntity.class, box, n -> n != e && !n.isAlliedTo(e))) {
            x.hurt(createSource(i, e, TensuraDamageTypes.WATER_ELEMENTAL, 2), 50f);
            x.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 2));
        }
        if (level instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SNOWFLAKE, e.getX(), e.getY()+1, e.getZ(), 50, 8, 2, 8, 0.1);
            sl.sendParticles(ParticleTypes.SNOWFLAKE, e.getX(), e.getY()+1, e.getZ(), 20, 6, 1, 6, 0.2);
        }
        level.playSound(null, e.getX(), e.getY(), e.getZ(), SoundEvents.GLASS_BREAK, TensuraSkill.ABILITY_SOUND, 1.5f, 0.5f);
        level.playSound(null, e.getX(), e.getY(), e.getZ(), TensuraSoundEvents.CAST_ICE.get(), TensuraSkill.ABILITY_SOUND, 1.2f, 0.6f);
        i.addMasteryPoint(e);
        i.setCoolDown(PULSE_CD, 2);
    }

    private void applyColossusBuffs(LivingEntity e, boolean amp) {
        // Amplified values double the base ones, for example scale +0.5 becomes +1.0 and armor +10
        // becomes +20. All of them are flat ADD_VALUE modifiers.
        double sc = amp ? 1.0 : 0.5, kbr = amp ? 0.8 : 0.4, kb = amp ? 2.0 : 1.0, dm = amp ? 20 : 10, ar = amp ? 20 : 10;
        setAttribute(e, Attributes.SCALE, SCALE_MOD, sc, AttributeModifier.Operation.ADD_VALUE);
        setAttribute(e, Attributes.KNOCKBACK_RESISTANCE, KBR_MOD, kbr, AttributeModifier.Operation.ADD_VALUE);
        setAttribute(e, Attributes.ATTACK_KNOCKBACK, KB_MOD, kb, AttributeModifier.Operation.ADD_VALUE);
        setAttribute(e, Attributes.ATTACK_DAMAGE, DMG_MOD, dm, AttributeModifier.Operation.ADD_VALUE);
        setAttribute(e, Attributes.ARMOR, ARMOR_MOD, ar, AttributeModifier.Operation.ADD_VALUE);
    }

    private void removeColossusBuffs(LivingEntity e) {
        removeAttr(e, Attributes.SCALE, SCALE_MOD);
        removeAttr(e, Attributes.KNOCKBACK_RESISTANCE, KBR_MOD);
        removeAttr(e, Attributes.ATTACK_KNOCKBACK, KB_MOD);
        removeAttr(e, Attributes.ATTACK_DAMAGE, DMG_MOD);
        removeAttr(e, Attributes.ARMOR, ARMOR_MOD);
        // Strength is removed here as well, so the Colossus buffs and the endless effect go away
        // together.
        e.removeEffect(MobEffects.DAMAGE_BOOST);
    }

    private void setAttribute(LivingEntity e, Holder<Attribute> a, ResourceLocation id, double v, AttributeModifier.Operation op) {
        AttributeInstance inst = e.getAttribute(a);
        // Entities without this attribute are skipped silently.
        if (inst != null) inst.addOrReplacePermanentModifier(new AttributeModifier(id, v, op)); }

    private void removeAttr(LivingEntity e, Holder<Attribute> a, ResourceLocation id) {
        AttributeInstance inst = e.getAttribute(a);
        if (inst != null) inst.removeModifier(id); }
}
