/*
 * Fires one flame slash from each hand that holds a sword, sword-enchantable item or axe.
 * `onPressed` tries the main hand first, then the off hand, and calls `EnergyHelper.isOutOfEnergy`
 * once, before the first slash, stopping if it reports true. Each slash is a piercing
 * `SpaceCutProjectile` whose damage is that hand's weapon damage scaled by a mastery multiplier,
 * spawned to the right or left of the caster. If no hand fires, the entity gets a failure message;
 * otherwise particles, a mastery point, a cooldown and a sound follow.
 */
package com.daltario.tensura_minesura.ability.mysticart.projectile;

import com.daltario.tensura_minesura.ability.battlewill.MagiculeMartialArt;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.entity.projectile.TensuraFlyingProjectile;
import io.github.manasmods.tensura.entity.projectile.magic.AuraSlashProjectile;
import io.github.manasmods.tensura.entity.projectile.magic.SpaceCutProjectile;
import io.github.manasmods.tensura.registry.battlewill.MeleeArts;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.magic.AspectualMagics;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class FireSlashArt extends MagiculeMartialArt {

    /**
     * Fixed costs, the same for every entity, instance and mode.
     */
    private static final double AURA_COST     = 1300D;
    private static final double MAGICULE_COST = 2600D;
    /**
     * Weapon damage multipliers: a weapon worth 8 damage gives a 16 damage slash, or 20 once the
     * art is mastered.
     */
    private static final float  DAMAGE_MULT       = 2.0f;
    private static final float  DAMAGE_MULT_MASTERED = 2.5f;

    public boolean checkAcquiringRequirement(Player entity, double newEP) {
        return SkillUtils.isSkillMastered(entity, MeleeArts.AURA_SLASH.get()) &&
                SkillUtils.isSkillMastered(entity, AspectualMagics.FIRE_LANCE.get());
    }

    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return AURA_COST;
    }

    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return MAGICULE_COST;
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Records that the energy check passed and a slash was spawned; it lets the off hand fire
        // and suppresses the failure message.
        boolean firedAny = false;
        boolean mastered = instance.isMastered(entity);
        Level level = entity.level();

        if (this.canSlash(entity.getMainHandItem())) {
            // Returning here spawns nothing, so neither hand fires and no cooldown or mastery
            // point is given.
            if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

            firedAny = true;
            float mult = mastered ? DAMAGE_MULT_MASTERED : DAMAGE_MULT;
            // Never added to the level; it only supplies the damage source used to compute weapon
            // damage.
            AuraSlashProjectile dmgRef = new AuraSlashProjectile(level, entity);
            float mainDmg = TensuraDamageHelper.getMainWeaponDamage(entity, null, dmgRef.getDamageSource(1.0f)) * mult;

            SpaceCutProjectile slash = new SpaceCutProjectile(level, entity);
            slash.setVisible(true);
            slash.setElement(Element.FLAME);
            slash.setPiercingEntity(true);
            slash.setPiercingBlock(true);
            // Mastered slashes are larger, 4 instead of 3.
            slash.setSize(mastered ? 4.0f : 3.0f);
            slash.setSpeed(1.5f);
            slash.setDamage(mainDmg);
            // Sets fire for 160 ticks, and the black burn effect lasts 100 ticks at amplifier 0.
            slash.setBurnTicks(160);
            slash.setMobEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.BLACK_BURN), 100, 0));
            slash.setSkill(entity, instance, this, mode);
            slash.setNoGravity(true);
            // The main-hand slash starts on the right and the off-hand slash on the left, so the
            // two start on opposite sides.
            slash.setPosDirection(entity, TensuraFlyingProjectile.PositionDirection.RIGHT);
            slash.shootFromRot(entity.getLookAngle());
            level.addFreshEntity(slash);
            entity.swing(InteractionHand.MAIN_HAND, true);
        }

        // The off hand only slashes alongside the main hand, unless the art is mastered
        if ((firedAny || mastered) && this.canSlash(entity.getOffhandItem())) {
            // Energy is checked here only when the main hand did not fire, so a two-handed slash
            // passes one energy check.
            if (!firedAny && EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

            firedAny = true;
            float mult = mastered ? DAMAGE_MULT_MASTERED : DAMAGE_MULT;
            AuraSlashProjectile dmgRef = new AuraSlashProjectile(level, entity);
            float offDmg = TensuraDamageHelper.getOffWeaponDamage(entity, null, dmgRef.getDamageSource(1.0f)) * mult;

            SpaceCutProjectile slash = new SpaceCutProjectile(level, entity);
            slash.setVisible(true);
            slash.setElement(Element.FLAME);
            slash.setPiercingEntity(true);
            slash.setPiercingBlock(true);
            slash.setSize(mastered ? 4.0f : 3.0f);
            slash.setSpeed(1.5f);
            slash.setDamage(offDmg);
            slash.setBurnTicks(160);
            slash.setMobEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.BLACK_BURN), 100, 0));
            slash.setSkill(entity, instance, this, mode);
            slash.setNoGravity(true);
            slash.setPosDirection(entity, TensuraFlyingProjectile.PositionDirection.LEFT);
            slash.shootFromRot(entity.getLookAngle());
            level.addFreshEntity(slash);
            entity.swing(InteractionHand.OFF_HAND, true);
        }

        // Reached, for example, when an unmastered caster holds a sword only in the off hand, or
        // when neither hand holds a valid weapon.
        if (!firedAny) {
            entity.sendSystemMessage(Component.translatable("tensura.ability.activation_failed.item").withStyle(ChatFormatting.RED));
            return;
        }

        // Particles are sent only from the server level, at eye height.
        if (level instanceof ServerLevel sl) {
            double ex = entity.getX(), ey = entity.getEyeY(), ez = entity.getZ();
            sl.sendParticles(ParticleTypes.FLAME, ex, ey, ez, 25, 0.4, 0.4, 0.4, 0.08);
            sl.sendParticles(ParticleTypes.LAVA, ex, ey, ez, 5, 0.3, 0.3, 0.3, 0.0);
            sl.sendParticles(ParticleTypes.LARGE_SMOKE, ex, ey, ez, 8, 0.3, 0.3, 0.3, 0.02);
        }
        instance.addMasteryPoint(entity);
        // Cooldown of 3 for the current mode, applied once however many slashes fired.
        instance.setCoolDown(3, mode);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), TensuraSoundEvents.CAST_FIRE.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 0.85F);
    }

    /**
     * An item matching any one of the three tags can slash.
     */
    private boolean canSlash(ItemStack stack) {
        return stack.is(ItemTags.SWORDS) || stack.is(ItemTags.SWORD_ENCHANTABLE) || stack.is(ItemTags.AXES);
    }
}
