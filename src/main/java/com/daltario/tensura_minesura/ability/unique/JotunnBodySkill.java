/*
 * A toggleable three-mode frost skill that reshapes its holder's attributes and deals area cold
 * damage. Toggling on adds five permanent attribute modifiers at base values, and toggling off
 * removes them and clears the "amplified" flag. While toggled, each server tick renews an infinite
 * Strength effect and every third tick emits snowflakes. Mode 0 swaps the modifiers between base
 * and amplified values, mode 1 deals area damage while held, and mode 2 fires a single larger
 * burst. The three damage hooks alter incoming physical damage, punish attackers and boost
 * outgoing water-elemental damage while the skill is slotted.
 */
package com.daltario.tensura_minesura.ability.unique;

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
import net.minecraft.sounds.SoundEvent;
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
    /**
     * Fixed modifier ids. addOrReplacePermanentModifier replaces by id, so switching between base
     * and amplified values overwrites these modifiers instead of stacking them, and
     * removeColossusBuffs finds them by the same ids.
     */
    private static final ResourceLocation SCALE_MOD  = rl("jotunn_scale");
    private static final ResourceLocation KBR_MOD    = rl("jotunn_kbr");
    private static final ResourceLocation KB_MOD     = rl("jotunn_kb");
    private static final ResourceLocation DMG_MOD    = rl("jotunn_dmg");
    private static final ResourceLocation ARMOR_MOD  = rl("jotunn_armor");

    /**
     * Energy amounts passed to EnergyHelper.isOutOfEnergy. Glaciate checks its amount on every
     * fourth held tick, while the other two check theirs once per activation.
     */
    private static final double AMPLIFY_MP  = 400;
    private static final double GLACIATE_MP = 100;
    private static final double PULSE_MP    = 3000;

    /**
     * Cooldown lengths. Each is passed to setCoolDown together with its mode index (0, 1 or 2),
     * which is the same index onCoolDown checks.
     */
    private static final int AMPLIFY_CD  = 90;
    private static final int GLACIATE_CD = 22;
    private static final int PULSE_CD    = 15;

    private static ResourceLocation rl(String path) {
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", path);
    }

    @Override
    public int getModes(ManasSkillInstance instance) { return 3; }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // Any index outside 0–2 maps to "default".
        return switch (mode) {
            case 0 -> "amplify_frost";
            case 1 -> "glaciate";
            case 2 -> "frost_pulse";
            default -> "default";
        };
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity living) { return true; }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return instance.isToggled();
    }

    /**
     * Both costs are zero, so activation itself is free; each action checks its own energy amount
     * through EnergyHelper instead.
     */
    public double getAuraCost(LivingEntity e, ManasSkillInstance i, int m) { return 0; }
    public double getMagiculeCost(LivingEntity e, ManasSkillInstance i, int m) { return 0; }

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        // Applies the base values only, because amplification is reached solely through mode 0.
        applyColossusBuffs(entity, false);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.PLAYER_LEVELUP, TensuraSkill.ABILITY_SOUND, 1f, 0.5f);
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        removeColossusBuffs(entity);
        removeInfiniteEffect(entity, MobEffects.DAMAGE_BOOST);
        // Resets the flag so the next amplifyFrost after toggling on takes the activation branch
        // rather than the deactivation branch.
        instance.getOrCreateTag().putBoolean("amplified", false);
        instance.markDirty();
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide || !instance.isToggled()) return;

        // A duration of -1 is infinite, and the effect is re-added each tick at amplifier 0
        // (Strength I). The flags hide its particles but keep its icon.
        entity.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, -1, 0, false, false, true));

        // Particle spread scales with the entity's width. For example, a width of 0.6 gives a
        // horizontal spread of 0.72 on each side.
        if (entity.level().getGameTime() % 3 == 0 && entity.level() instanceof ServerLevel sl) {
            double r = entity.getBbWidth() * 1.2;
            sl.sendParticles(ParticleTypes.SNOWFLAKE,
                    entity.getX(), entity.getY() + entity.getBbHeight() * 0.5, entity.getZ(),
                    10, r, entity.getBbHeight() * 0.6, r, 0.02);
        }
    }

    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity entity,
                                  DamageSource source, Changeable<Float> amount) {
        // When the skill is not slotted, the hook returns true and leaves the amount untouched.
        if (!isInSlot(entity)) return true;
        // Water-elemental damage returns false before any reduction; every other path returns
        // true.
        if (source.is(TensuraDamageTypes.WATER_ELEMENTAL)) return false;
        if (TensuraDamageHelper.isPhysicalAttack(source)) {
            // Physical damage is cut by 20%, so 10 becomes 8.
            amount.set(amount.get() * 0.8f);
        }
        return true;
    }

    public boolean onBeingDamaged(ManasSkillInstance instance, LivingEntity entity,
                                   DamageSource source, float amount) {
        if (!isInSlot(entity)) return true;

        if (TensuraDamageHelper.isPhysicalAttack(source)
                && source.getEntity() instanceof LivingEntity attacker) {
            // The attacker takes a fixed 10 water-elemental damage regardless of how much damage
            // it dealt.
            attacker.hurt(createSource(instance, entity, TensuraDamageTypes.WATER_ELEMENTAL, 0), 10f);
        }

        if (source.getEntity() instanceof Player attacker) {
            // Any attacking player gets Energy Blockade at amplifier 3 for 400 ticks (20 s),
            // whether the hit was physical or not.
            attacker.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.ENERGY_BLOCKADE), 400, 3));
        }
        return true;
    }

    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner,
                                   LivingEntity target, DamageSource source, Changeable<Float> amount) {
        if (!isInSlot(owner)) return true;
        // The 1.5× boost applies only while toggled, so 50 becomes 75.
        if (instance.isToggled() && source.is(TensuraDamageTypes.WATER_ELEMENTAL)) {
            amount.set(amount.get() * 1.5f);
        }
        return true;
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide) return;
        // Mode 1 is handled by onHeld and onRelease. Mode 0 checks its cooldown inside
        // amplifyFrost because turning amplification off must bypass that check.
        if (mode == 0) amplifyFrost(instance, entity);
        else if (mode == 2 && !instance.onCoolDown(2)) frostPulse(instance, entity);
    }

    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // Other modes return false. On ticks that are not multiples of 4 the method returns true
        // without acting, so damage lands on held ticks 0, 4, 8 and so on.
        if (mode != 1) return false;
        if (heldTicks % 4 != 0) return true;
        if (entity.level().isClientSide) return true;
        if (EnergyHelper.isOutOfEnergy(entity, 0, GLACIATE_MP)) return false;

        // Marks that at least one damage pulse actually ran, so onRelease starts the cooldown only
        // in that case.
        instance.getOrCreateTag().putBoolean("glacHeld", true);
        instance.markDirty();

        // The cast sound plays on held ticks 4, 36, 68 and so on.
        if (heldTicks % 32 == 4) {
            entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    (SoundEvent) TensuraSoundEvents.CAST_ICE.get(), TensuraSkill.ABILITY_SOUND, 1f, 0.7f);
        }
        // Every multiple of 20 is also a multiple of 4, so this branch is reachable. Mastery is
        // gained at ticks 20, 40, 60 and so on.
        if (heldTicks % 20 == 0 && heldTicks > 0) {
            instance.addMasteryPoint(entity);
        }

        // One stage is added per 200 held ticks, capped at 18, and damage is 10 + 5 × stages. For
        // example, 450 ticks gives 2 stages and 20 damage. At 18 stages the formula reaches
        // exactly 100.
        int stages = Math.min(18, heldTicks / 200);
        float dmg = Math.min(100f, 10f + stages * 5f);

        // Targets are every living entity within 10 blocks of the bounding box, excluding the
        // caster and its allies.
        AABB box = entity.getBoundingBox().inflate(10.0);
        for (LivingEntity t : entity.level().getEntitiesOfClass(LivingEntity.class, box, e -> e != entity && !e.isAlliedTo(entity))) {
            t.hurt(createSource(instance, entity, TensuraDamageTypes.WATER_ELEMENTAL, 1), dmg);
            t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1));
        }
        entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 0, false, false, false));

        // The client-side return above means this line runs only on the server, where the level is
        // a ServerLevel.
        ServerLevel sl = (ServerLevel) entity.level();
        sl.sendParticles(ParticleTypes.SNOWFLAKE, entity.getX(), entity.getY() + 1, entity.getZ(),
                25, 5, 1, 5, 0.05);
        sl.sendParticles(ParticleTypes.SNOWFLAKE, entity.getX(), entity.getY() + 2, entity.getZ(),
                10, 4, 0.5, 4, 0.08);
        return true;
    }

    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        // The cooldown starts only if a pulse actually fired; a hold that never passed the energy
        // check leaves mode 1 off cooldown.
        if (mode == 1 && !entity.level().isClientSide && instance.getOrCreateTag().getBoolean("glacHeld")) {
            instance.getOrCreateTag().remove("glacHeld");
            instance.setCoolDown(GLACIATE_CD, 1);
            instance.markDirty();
        }
    }

    private void amplifyFrost(ManasSkillInstance instance, LivingEntity entity) {
        // Amplification requires the toggle to be on; otherwise players get an action-bar warning.
        if (!instance.isToggled()) {
            if (entity instanceof Player p)
                p.displayClientMessage(Component.literal("Frost Colossus must be active!").withStyle(ChatFormatting.RED), true);
            return;
        }

        boolean amplified = instance.getOrCreateTag().getBoolean("amplified");
        // Deactivation drops the modifiers back to base values and starts the mode-0 cooldown. The
        // cooldown therefore counts from deactivation, and deactivation itself is never blocked by
        // cooldown or energy.
        if (amplified) {
            instance.getOrCreateTag().putBoolean("amplified", false);
            applyColossusBuffs(entity, false);
            instance.markDirty();
            entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    (SoundEvent) TensuraSoundEvents.BUFF_DEACTIVATE.get(), TensuraSkill.ABILITY_SOUND, 1f, 0.8f);
            instance.setCoolDown(AMPLIFY_CD, 0);
            return;
        }

        // Activation requires the cooldown to be clear and the energy check to pass, in that
        // order.
        if (instance.onCoolDown(0)) return;
        if (EnergyHelper.isOutOfEnergy(entity, 0, AMPLIFY_MP)) return;

        applyColossusBuffs(entity, true);
        instance.getOrCreateTag().putBoolean("amplified", true);
        instance.markDirty();

        if (entity.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SNOWFLAKE, entity.getX(), entity.getY() + 1, entity.getZ(),
                    40, 1, 1.5, 1, 0.2);
        }
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                (SoundEvent) TensuraSoundEvents.TRANSFORM_BERSERKER.get(), TensuraSkill.ABILITY_SOUND, 1f, 0.8f);
        instance.addMasteryPoint(entity);
    }

    private void frostPulse(ManasSkillInstance instance, LivingEntity entity) {
        Level level = entity.level();
        // onPressed has already checked the mode-2 cooldown, so only energy is checked here.
        if (EnergyHelper.isOutOfEnergy(entity, 0, PULSE_MP)) return;

        // Hits every non-allied living entity within 12 blocks for 50 damage and applies Slowness
        // III for 100 ticks.
        AABB box = entity.getBoundingBox().inflate(12.0);
        for (LivingEntity t : level.getEntitiesOfClass(LivingEntity.class, box, e -> e != entity && !e.isAlliedTo(entity))) {
            t.hurt(createSource(instance, entity, TensuraDamageTypes.WATER_ELEMENTAL, 2), 50f);
            t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 2));
        }

        if (level instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SNOWFLAKE, entity.getX(), entity.getY() + 1, entity.getZ(),
                    50, 8, 2, 8, 0.1);
            sl.sendParticles(ParticleTypes.SNOWFLAKE, entity.getX(), entity.getY() + 1, entity.getZ(),
                    20, 6, 1, 6, 0.2);
        }
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.GLASS_BREAK, TensuraSkill.ABILITY_SOUND, 1.5f, 0.5f);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                (SoundEvent) TensuraSoundEvents.CAST_ICE.get(), TensuraSkill.ABILITY_SOUND, 1.2f, 0.6f);

        instance.addMasteryPoint(entity);
        // The cooldown is set only after a pulse has fired; a failed energy check returns before
        // this line.
        instance.setCoolDown(PULSE_CD, 2);
    }

    private void applyColossusBuffs(LivingEntity entity, boolean amplified) {
        // Amplified values are exactly double the base values: scale 0.5→1.0, knockback resistance
        // 0.4→0.8, knockback 1→2, damage 10→20 and armor 10→20. ADD_VALUE adds each one straight
        // to the attribute's base value.
        double scaleMod = amplified ? 1.0 : 0.5;
        double kbrMod   = amplified ? 0.8 : 0.4;
        double kbMod    = amplified ? 2.0 : 1.0;
        double dmgMod   = amplified ? 20.0 : 10.0;
        double armorMod = amplified ? 20.0 : 10.0;

        setAttribute(entity, Attributes.SCALE,                SCALE_MOD, scaleMod, AttributeModifier.Operation.ADD_VALUE);
        setAttribute(entity, Attributes.KNOCKBACK_RESISTANCE, KBR_MOD,   kbrMod,   AttributeModifier.Operation.ADD_VALUE);
        setAttribute(entity, Attributes.ATTACK_KNOCKBACK,     KB_MOD,    kbMod,    AttributeModifier.Operation.ADD_VALUE);
        setAttribute(entity, Attributes.ATTACK_DAMAGE,        DMG_MOD,   dmgMod,   AttributeModifier.Operation.ADD_VALUE);
        setAttribute(entity, Attributes.ARMOR,                ARMOR_MOD, armorMod, AttributeModifier.Operation.ADD_VALUE);
    }

    private void removeColossusBuffs(LivingEntity entity) {
        removeAttr(entity, Attributes.SCALE,                SCALE_MOD);
        removeAttr(entity, Attributes.KNOCKBACK_RESISTANCE, KBR_MOD);
        removeAttr(entity, Attributes.ATTACK_KNOCKBACK,     KB_MOD);
        removeAttr(entity, Attributes.ATTACK_DAMAGE,        DMG_MOD);
        removeAttr(entity, Attributes.ARMOR,                ARMOR_MOD);
        // Besides the five modifiers, this also removes the Strength effect that onTick renews.
        entity.removeEffect(MobEffects.DAMAGE_BOOST);
    }

    private void setAttribute(LivingEntity e, Holder<Attribute> attr, ResourceLocation id,
                               double value, AttributeModifier.Operation op) {
        AttributeInstance inst = e.getAttribute(attr);
        // getAttribute returns null when the entity lacks the attribute, in which case the
        // modifier is skipped.
        if (inst != null) inst.addOrReplacePermanentModifier(new AttributeModifier(id, value, op));
    }

    private void removeAttr(LivingEntity e, Holder<Attribute> attr, ResourceLocation id) {
        AttributeInstance inst = e.getAttribute(attr);
        if (inst != null) inst.removeModifier(id);
    }
}
