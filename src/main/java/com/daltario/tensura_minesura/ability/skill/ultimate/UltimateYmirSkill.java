/*
 * Implements a three-mode ultimate skill that, while in a slot, hardens its owner against physical
 * and ice or water damage and against slowing effects, and adds colossal attribute buffs and a
 * frost aura while toggled. Hooks called by the skill framework check isInSlot first, so nothing
 * applies once the skill leaves its slot. onTick keeps the passives in place, expires the Apex
 * size boost by comparing game time with the "apexUntil" tag, and re-applies the toggle effects.
 * Key presses run mode 0 (Apex) and mode 2 (Mountains Fall), while mode 1 (World-Ending Frost)
 * fires only after a held charge; each mode uses the cooldown slot with its own index.
 */
package com.daltario.tensura_minesura.ability.skill.ultimate;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class UltimateYmirSkill extends BaseUltimateSkill {
    public static final double EVOLVE_MP = 5_000;

    /**
     * Cooldowns passed to setCoolDown; the slot index given alongside each equals the mode number.
     */
    private static final int APEX_CD = 90;
    private static final int FROST_CD = 21;
    private static final int FALL_CD = 15;

    /**
     * Attribute modifier ids; setAttr and removeAttr find a modifier by this id, so an id must
     * stay the same between adding and removing.
     */
    private static final ResourceLocation SCALE_MOD = rl("ymir_scale");
    private static final ResourceLocation APEX_SCALE = rl("ymir_apex_scale");
    private static final ResourceLocation KBR_MOD = rl("ymir_kbr");
    private static final ResourceLocation KB_MOD = rl("ymir_kb");
    private static final ResourceLocation DMG_MOD = rl("ymir_dmg");
    private static final ResourceLocation ARMOR_MOD = rl("ymir_armor");

    private static ResourceLocation rl(String path) {
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", path);
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 3;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // Any mode outside 0 to 2 maps to "default".
        return switch (mode) {
            case 0 -> "apex_amplification";
            case 1 -> "world_ending_frost";
            case 2 -> "mountains_fall";
            default -> "default";
        };
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity livingEntity) {
        return true;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity livingEntity) {
        return true;
    }

    /**
     * Both costs are zero; each action instead checks its own energy amount through
     * EnergyHelper.isOutOfEnergy before acting.
     */
    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int i) {
        return 0;
    }

    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int i) {
        return 0;
    }

    private boolean isIceWater(DamageSource source) {
        return source.is(TensuraDamageTypes.ICE_ELEMENTAL) || source.is(TensuraDamageTypes.WATER_ELEMENTAL);
    }

    public boolean onBeingDamaged(ManasSkillInstance instance, LivingEntity entity, DamageSource src, float amount) {
        if (!isInSlot(entity)) return true;
        // Ice or water sources return false here, before the counter step, so such hits never
        // trigger the retaliation below.
        if (isIceWater(src)) return false;
        // A physical hit from another living entity answers the attacker with 40 ice damage and
        // 200 ticks of Energy Blockade at amplifier 4; the check atk != entity keeps
        // self-inflicted hits from looping back.
        if (TensuraDamageHelper.isPhysicalAttack(src) && src.getEntity() instanceof LivingEntity atk && atk != entity) {
            atk.hurt(createSource(instance, entity, TensuraDamageTypes.ICE_ELEMENTAL, 0), 40);
            atk.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.ENERGY_BLOCKADE), 200, 4));
        }
        return true;
    }

    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity entity, DamageSource src, Changeable<Float> amount) {
        if (isInSlot(entity) && TensuraDamageHelper.isPhysicalAttack(src)) {
            // Physical damage is cut to 60%, for example 50 becomes 30.
            amount.set(amount.get() * 0.6F);
        }
        return true;
    }

    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity entity, Entity src, Changeable<MobEffectInstance> effect) {
        if (isInSlot(entity) && !effect.isEmpty()) {
            var effectInstance = effect.get();
            // Returns false only for Slowness and Burden, so the owner still receives every other
            // effect; an empty effect falls through to true.
            return !effectInstance.is(MobEffects.MOVEMENT_SLOWDOWN) && !effectInstance.is(TensuraMobEffects.getReference(TensuraMobEffects.BURDEN));
        }
        return true;
    }

    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target, DamageSource src, Changeable<Float> amount) {
        // Only applies while toggled: outgoing ice or water damage is multiplied by 2.25, for
        // example 40 becomes 90.
        if (isInSlot(owner) && instance.isToggled() && isIceWater(src)) {
            amount.set(amount.get() * 2.25F);
        }
        return true;
    }

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        applyColossusBuffs(entity);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.PLAYER_LEVELUP, TensuraSkill.ABILITY_SOUND, 1F, 0.4F);
        if (entity.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SNOWFLAKE, entity.getX(), entity.getY() + 1, entity.getZ(), 50, 1.0, 1.5, 1.0, 0.2);
        }
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        removeColossusBuffs(entity);
        // onTick re-adds Strengthen with duration -1, which never runs out, so it has to be
        // removed explicitly here; the Apex scale is left to expire on its own timer.
        removeInfiniteEffect(entity, TensuraMobEffects.getReference(TensuraMobEffects.STRENGTHEN));
    }

    @Override
    protected void clearOwnerPassives(ManasSkillInstance instance, LivingEntity entity) {
        // Removes every modifier and infinite effect that the toggle, Apex and the per-tick
        // passives can leave behind, including the Apex scale that onToggleOff keeps.
        removeColossusBuffs(entity);
        removeAttr(entity, Attributes.SCALE, APEX_SCALE);
        removeInfiniteEffect(entity, TensuraMobEffects.getReference(TensuraMobEffects.STRENGTHEN));
        removeResistanceDegrade(entity);
        removeVitality(entity);
        removeSharedBuffs(entity);
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide) return;

        // Leaving the slot clears the passives and stops before any of them is re-applied.
        if (!isInSlot(entity)) {
            clearPassivesOnUnslot(instance, entity);
            return;
        }

        markPassivesApplied(instance);
        applyResistanceDegrade(entity);
        applyVitality(entity, 0.35, 0.35);
        auraParticles(entity, ParticleTypes.SNOWFLAKE, 0);
        applyEnergyRegen(entity, 0.4, 0.5);

        regenTick(entity, 0.02F);

        long now = entity.level().getGameTime();
        // A missing tag reads as 0, so with no Apex active the scale removal runs each tick, which
        // does nothing if the modifier is absent.
        long apexEnd = instance.getOrCreateTag().getLong("apexUntil");
        // Checked before the toggle test so the Apex size boost still ends after 2400 ticks when
        // the skill is toggled off.
        if (now >= apexEnd) removeAttr(entity, Attributes.SCALE, APEX_SCALE);

        if (!instance.isToggled()) return;

        // Amplifier 1 (level II), re-applied every tick with infinite duration.
        entity.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.STRENGTHEN),
                -1, 1, false, false, true));

        // Slowness II for 40 ticks in radius 6, refreshed each tick so it holds only while targets
        // stay near.
        aoeEffect(entity, entity.position(), 6,
                new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1));

        // Particles are sent only on every third game tick to keep the packet count down.
        if (now % 3 == 0 && entity.level() instanceof ServerLevel sl) {
            double radius = entity.getBbWidth() * 1.2;
            sl.sendParticles(ParticleTypes.SNOWFLAKE, entity.getX(), entity.getY() + entity.getBbHeight() * 0.5, entity.getZ(),
                    12, radius, entity.getBbHeight() * 0.6, radius, 0.02);
        }
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int key, int mode) {
        if (entity.level().isClientSide) return;
        // Mode 1 is left out here because Frost only fires through onHeld.
        if (mode == 0 && !instance.onCoolDown(0)) {
            apex(instance, entity);
        } else if (mode == 2 && !instance.onCoolDown(2)) {
            fall(instance, entity);
        }
    }

    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        if (mode != 1) return false;
        if (instance.onCoolDown(1)) return false;
        // While charging reports true the hold goes on; once it reports false, Frost fires on the
        // server and false ends the hold.
        if (charging(entity, instance, 1, 25, heldTicks, "§bWorld-Ending Frost", ParticleTypes.SNOWFLAKE)) return true;
        if (!entity.level().isClientSide) frost(instance, entity);
        return false;
    }

    private void apex(ManasSkillInstance instance, LivingEntity entity) {
        // Aborts before any effect, tag write or cooldown when the 200 energy check fails.
        if (EnergyHelper.isOutOfEnergy(entity, 0, 200.0)) return;

        // All three effects last 2400 ticks (two minutes at 20 ticks per second); Strengthen and
        // Resistance at amplifier 2 (level III), Absorption at amplifier 3 (level IV).
        selfEffects(entity,
                new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.STRENGTHEN), 2400, 2, false, false, true),
                new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 2400, 2, false, false, true),
                new MobEffectInstance(MobEffects.ABSORPTION, 2400, 3, false, false, true));

        // Adds 0.8 on its own id on top of the toggle's 1.0, so with both active and a base of 1.0
        // the scale comes to 2.8.
        setAttr(entity, Attributes.SCALE, APEX_SCALE, 0.8);
        // Stores the expiry as an absolute game time that onTick compares against; markDirty flags
        // the changed tag for saving.
        instance.getOrCreateTag().putLong("apexUntil", entity.level().getGameTime() + 2400);
        instance.markDirty();

        if (entity.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SNOWFLAKE, entity.getX(), entity.getY() + 1, entity.getZ(),
                    40, 1, 1.5, 1, 0.2);
        }
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.PLAYER_LEVELUP, TensuraSkill.ABILITY_SOUND, 1F, 0.4F);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(APEX_CD, 0);
    }

    private void frost(ManasSkillInstance instance, LivingEntity entity) {
        // Costs a 2100 energy check; on failure nothing is cast and no cooldown starts.
        if (EnergyHelper.isOutOfEnergy(entity, 0, 2100.0)) return;

        castCircle(entity, MagicCircleVariant.ICE, instance, 1);

        // Radius 14 ice damage of 680; the effects below use the same radius so every target hit
        // is also slowed, burdened and frosted for 200 ticks.
        aoeHurt(instance, entity, entity.position(), 14, TensuraDamageTypes.ICE_ELEMENTAL, 1, 680);
        aoeEffect(entity, entity.position(), 14,
                new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 200, 3),
                new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.BURDEN), 200, 0),
                new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FROST), 200, 1)
        );

        if (entity.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SNOWFLAKE, entity.getX(), entity.getY() + 1, entity.getZ(),
                    120, 7, 2, 7, 0.1);
            sl.sendParticles(ParticleTypes.ITEM_SNOWBALL, entity.getX(), entity.getY() + 1, entity.getZ(),
                    40, 7, 2, 7, 0.2);
        }
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.GLASS_BREAK, TensuraSkill.ABILITY_SOUND, 2F, 0.5F);
        shake(entity, 16, 0.05F, 18);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(FROST_CD, 1);
    }

    private void fall(ManasSkillInstance instance, LivingEntity entity) {
        if (EnergyHelper.isOutOfEnergy(entity, 0, 1750.0)) return;

        // Radius 16 ice damage of 400, followed by a launch over the same range.
        aoeHurt(instance, entity, entity.position(), 16, TensuraDamageTypes.ICE_ELEMENTAL, 2, 400);

        // inflate(16) gives a cube around the caster rather than a sphere, and the filter leaves
        // out the caster and its allies.
        for (LivingEntity t : entity.level().getEntitiesOfClass(LivingEntity.class,
                entity.getBoundingBox().inflate(16), a -> a != entity && !a.isAlliedTo(entity))) {
            t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 200, 3));
            // Keeps horizontal motion and sets vertical speed to 1.2; hurtMarked makes the server
            // send the new velocity to clients.
            t.setDeltaMovement(t.getDeltaMovement().x, 1.2, t.getDeltaMovement().z);
            t.hurtMarked = true;
        }

        if (entity.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.EXPLOSION, entity.getX(), entity.getY() + 1, entity.getZ(),
                    8, 6, 1, 6, 0.1);
        }
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.GENERIC_EXPLODE.value(), TensuraSkill.ABILITY_SOUND, 1.5F, 0.5F);
        shake(entity, 18, 0.06F, 18);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(FALL_CD, 2);
    }

    private void applyColossusBuffs(LivingEntity entity) {
        // Each value is added to the base (ADD_VALUE): +1.0 scale, +1.0 knockback resistance, +2
        // attack knockback, +40 attack damage, +35 armor.
        setAttr(entity, Attributes.SCALE, SCALE_MOD, 1.0);
        setAttr(entity, Attributes.KNOCKBACK_RESISTANCE, KBR_MOD, 1.0);
        setAttr(entity, Attributes.ATTACK_KNOCKBACK, KB_MOD, 2.0);
        setAttr(entity, Attributes.ATTACK_DAMAGE, DMG_MOD, 40.0);
        setAttr(entity, Attributes.ARMOR, ARMOR_MOD, 35.0);
    }

    /**
     * Must remove the same ids applyColossusBuffs added, otherwise the permanent modifiers remain
     * on the entity.
     */
    private void removeColossusBuffs(LivingEntity entity) {
        removeAttr(entity, Attributes.SCALE, SCALE_MOD);
        removeAttr(entity, Attributes.KNOCKBACK_RESISTANCE, KBR_MOD);
        removeAttr(entity, Attributes.ATTACK_KNOCKBACK, KB_MOD);
        removeAttr(entity, Attributes.ATTACK_DAMAGE, DMG_MOD);
        removeAttr(entity, Attributes.ARMOR, ARMOR_MOD);
    }

    private void setAttr(LivingEntity entity, Holder<Attribute> attr, ResourceLocation id, double value) {
        AttributeInstance ai = entity.getAttribute(attr);
        // Entities without this attribute are skipped silently.
        if (ai == null) return;
        // Replaces any modifier with the same id, so calling it again updates the value instead of
        // stacking it.
        ai.addOrReplacePermanentModifier(new AttributeModifier(id, value, AttributeModifier.Operation.ADD_VALUE));
    }

    private void removeAttr(LivingEntity entity, Holder<Attribute> attr, ResourceLocation id) {
        AttributeInstance ai = entity.getAttribute(attr);
        if (ai == null) return;
        // Removing an id that is not present changes nothing, which lets the clear paths call this
        // freely.
        ai.removeModifier(id);
    }
}
