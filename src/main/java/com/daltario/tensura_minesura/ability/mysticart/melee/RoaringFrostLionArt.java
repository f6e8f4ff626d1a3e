/*
 * Defines a bare-fist ability that hits the targeted entity twice in one press. The first strike
 * is physical and runs enchantment follow-ups and knockback. The second is a freeze strike that
 * applies three status effects. Total damage is the user's attack damage plus a bonus from the
 * aura it spends, split evenly across both strikes. It stops with a message if the main hand holds
 * an item outside the fist-weapon tag or no target is in reach. Only after those checks does it
 * test energy, using an aura amount it computes itself. Learning it needs two other skills
 * mastered.
 */
package com.daltario.tensura_minesura.ability.mysticart.melee;

import com.daltario.tensura_minesura.ability.battlewill.MagiculeMartialArt;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.data.TensuraItemTags;
import io.github.manasmods.tensura.enchantment.TensuraEnchantmentHelper;
import io.github.manasmods.tensura.registry.battlewill.MeleeArts;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.magic.AspectualMagics;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;

public class RoaringFrostLionArt extends MagiculeMartialArt {
    private static final double AURA_COST = 1_000;
    private static final double MAGICULE_COST = 2_250;
    // Every 10 AP of aura spent adds +1 to the total damage, which is split across both strikes
    private static final double AP_PER_DAMAGE = 10;

    @Override
    public boolean checkAcquiringRequirement(Player entity, double newEP) {
        return SkillUtils.isSkillMastered(entity, MeleeArts.ROARING_LION_PUNCH.get())
                && SkillUtils.isSkillMastered(entity, AspectualMagics.ICICLE_SPEAR.get());
    }

    @Override
    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // Mastery doubles the reported aura cost to 2000; onPressed checks energy with its own
        // computed amount rather than calling this method.
        return instance.isMastered(entity) ? 2 * AURA_COST : AURA_COST;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return MAGICULE_COST;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        ItemStack main = entity.getMainHandItem();
        // An empty hand passes; a held item must carry the fist-weapon tag, otherwise the ability
        // stops before any energy check.
        if (!main.isEmpty() && !main.is(TensuraItemTags.FIST_WEAPONS)) {
            entity.sendSystemMessage(Component.translatable("tensura.ability.activation_failed.item")
                    .withStyle(ChatFormatting.RED));
            return;
        }

        // Reach is 3 blocks beyond the user's interaction range attribute.
        double range = 3.0 + entity.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE);
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(entity, range, false);
        if (target == null) {
            if (entity instanceof Player p) {
                p.displayClientMessage(Component.translatable("tensura.targeting.not_targeted")
                        .withStyle(ChatFormatting.RED), true);
            }
            return;
        }

        boolean mastered = instance.isMastered(entity);

        // Spend 10% of max aura, capped
        double auraUsed = Math.min(EnergyHelper.getMaxAura(entity) * 0.1,
                mastered ? 2 * AURA_COST : 2 * AURA_COST);
        // Example: 15000 max aura gives 1500, which is under the 2000 cap; 30000 max aura would be
        // capped at 2000.
        if (EnergyHelper.isOutOfEnergy(entity, auraUsed, MAGICULE_COST)) return;

        Level level = entity.level();
        // With 8 attack damage and 1500 aura spent, the total is 8 + 1500 / 10 = 158, so each
        // strike deals 79.
        float totalDamage = (float) (entity.getAttributeValue(Attributes.ATTACK_DAMAGE) + auraUsed / AP_PER_DAMAGE);
        float halfDmg = totalDamage / 2;

        // Step 1: Ice Fist — physical hit with extra knockback
        DamageSource battlewillSrc = this.createSource(instance, entity, DamageTypes.PLAYER_ATTACK, mode);
        // Enchantment after-damage effects and knockback run only if the physical hit lands; at 79
        // damage the knockback strength is 0.015 × 79 ≈ 1.19.
        if (target.hurt(battlewillSrc, halfDmg)) {
            if (level instanceof ServerLevel sl) {
                EnchantmentHelper.doPostAttackEffectsWithItemSource(sl, target, battlewillSrc, main);
                TensuraEnchantmentHelper.doAdditionalAfterDamage(sl, target, entity, battlewillSrc, main, halfDmg);
            }
            SkillHelper.knockBack(entity, target, 0.015F * halfDmg);
        }
        // Runs whether or not the first hit landed, but only on the server side.
        if (level instanceof ServerLevel sl) {
            TensuraEnchantmentHelper.doAdditionalAfterAttack(sl, target, entity, battlewillSrc, main, halfDmg);
        }
        // Clears the invulnerability the first hit may have set, so the freeze strike in the same
        // press is not absorbed.
        target.invulnerableTime = 0;

        // Step 2: Icicle Spear — freeze damage following the hit
        DamageSource iceSrc = this.createSource(instance, entity, DamageTypes.FREEZE, mode);
        if (target.hurt(iceSrc, halfDmg)) {
            // The three effects are added only if the freeze hit lands; durations are 100, 60 and
            // 80 ticks.
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.CHILL), 100, 1));
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FROST), 60, 0));
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.BURDEN), 80, 0));
        }

        entity.swing(InteractionHand.MAIN_HAND, true);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(3, mode);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.CAST_ICE.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 0.8F);
    }
}
