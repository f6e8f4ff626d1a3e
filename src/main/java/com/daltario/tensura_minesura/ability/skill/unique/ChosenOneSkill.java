/*
 * Gives its owner heavy handicaps and two buttons. On every server tick, onTick cuts maximum
 * health by 80% through one reusable attribute modifier and reapplies five endless debuffs.
 * onDamageEntity shrinks each outgoing hit it receives to 2%. onPressed sends mode 0 to
 * finalJudgment, which kills the caster, and any other mode to bigBang, which only plays a sound
 * and smoke; each action is gated by the cooldown slot numbered like its mode. clearOwnerPassives
 * undoes the modifier and the same five effects that onTick applies.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class ChosenOneSkill extends BaseUniqueSkill {

    /**
     * Fixed id for the health modifier. onTick replaces the modifier under this id and
     * clearOwnerPassives removes it by the same id, so both must keep using this constant.
     */
    private static final ResourceLocation FRAILTY_MOD = rl("chosen_frailty");

    /**
     * Applied with ADD_MULTIPLIED_TOTAL, so final max health is multiplied by 1 + (-0.80) = 0.2; a
     * max health of 20 becomes 4.
     */
    private static final double HEALTH_PENALTY = -0.80;
    private static final float DAMAGE_SCALE = 0.02F;

    /**
     * Cooldowns go into slot 0 for finalJudgment and slot 1 for bigBang, the same numbers as the
     * modes.
     */
    private static final int JUDGMENT_CD = 300;
    private static final int NOVA_CD = 8;

    private static ResourceLocation rl(String path) {
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", path);
    }

    // --- BaseUniqueSkill glue ---

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 2;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case 0 -> "ragnarok_overdrive";
            case 1 -> "big_bang";
            default -> "default";
        };
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0;
    }

    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0;
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide) return;

        // Permanent health penalty.
        var health = entity.getAttribute(Attributes.MAX_HEALTH);
        if (health != null) {
            // Replacing rather than adding means running this every tick keeps a single -80%
            // modifier instead of stacking one per tick.
            health.addOrReplacePermanentModifier(
                    new AttributeModifier(FRAILTY_MOD, HEALTH_PENALTY, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }

        // Infinite debuff pile — "the weight of being the Chosen One".
        curse(entity, MobEffects.BLINDNESS,           0);
        // Duration -1 in curse makes each effect endless, and re-adding every tick restores any
        // that was removed. Amplifiers are zero-based, so 2 is level III and 4 is level V.
        curse(entity, MobEffects.MOVEMENT_SLOWDOWN,   2);
        curse(entity, MobEffects.DIG_SLOWDOWN,        4);
        curse(entity, MobEffects.WEAKNESS,            4);
        curse(entity, TensuraMobEffects.getReference(TensuraMobEffects.FRAGILITY), 2);
    }

    private void curse(LivingEntity e, Holder<MobEffect> type, int amp) {
        e.addEffect(new MobEffectInstance(type, -1, amp, false, false, true));
    }

    // Outgoing damage is scaled down to a small fraction.
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target,
                                  DamageSource source, Changeable<Float> amount) {
        // Example: a 50-damage hit becomes 50 × 0.02 = 1.0. The hook returns true in every case.
        amount.set(amount.get() * DAMAGE_SCALE);
        return true;
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide) return;

        // Only mode 0 goes to finalJudgment; every other mode value, not just 1, reaches bigBang.
        if (mode == 0) {
            // O Juízo Final
            if (!instance.onCoolDown(0)) {
                finalJudgment(instance, entity);
            }
        } else {
            if (!instance.onCoolDown(1)) {
                bigBang(instance, entity);
            }
        }
    }

    private void finalJudgment(ManasSkillInstance instance, LivingEntity entity) {
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.ENDER_DRAGON_GROWL, TensuraSkill.ABILITY_SOUND, 1.4F, 0.8F);

        // kill the caster
        entity.kill();

        instance.setCoolDown(JUDGMENT_CD, 0);
    }

    private void bigBang(ManasSkillInstance instance, LivingEntity entity) {
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.PLAYER_BURP, TensuraSkill.ABILITY_SOUND, 1.6F, 0.5F);

        // Particles need the ServerLevel API. onPressed has already returned on the client, so
        // this check only narrows the type.
        if (entity.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                    entity.getX(), entity.getY() + 0.4, entity.getZ(), 12, 0.2, 0.1, 0.2, 0.02);
        }

        // This mode produces only a sound and a 12-particle puff; apart from that it changes
        // nothing but the slot 1 cooldown.
        instance.setCoolDown(NOVA_CD, 1);
    }

    @Override
    protected void clearOwnerPassives(ManasSkillInstance instance, LivingEntity entity) {
        var health = entity.getAttribute(Attributes.MAX_HEALTH);
        if (health != null) health.removeModifier(FRAILTY_MOD);

        removeInfiniteEffect(entity, MobEffects.BLINDNESS);
        removeInfiniteEffect(entity, MobEffects.MOVEMENT_SLOWDOWN);
        removeInfiniteEffect(entity, MobEffects.DIG_SLOWDOWN);
        removeInfiniteEffect(entity, MobEffects.WEAKNESS);
        removeInfiniteEffect(entity, TensuraMobEffects.getReference(TensuraMobEffects.FRAGILITY));
    }
}
