/*
 * Defines an ability that first makes a melee strike and then launches a piercing projectile. If
 * an entity is targeted, the strike deals a multiple of the user's attack damage and throws the
 * target away. If nothing is targeted, the strike is a weaker hit on everything in a box ahead,
 * which pops those entities upward. The projectile's size and damage depend on mastery, and
 * mastery also widens the targeting range. Learning it needs two other skills mastered. Costs are
 * flat, and the cooldown is 1 on the pressed mode.
 */
package com.daltario.tensura_minesura.ability.mysticart.melee;

import com.daltario.tensura_minesura.ability.battlewill.MagiculeMartialArt;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.entity.projectile.magic.ThunderLanceProjectile;
import io.github.manasmods.tensura.registry.battlewill.MeleeArts;
import io.github.manasmods.tensura.registry.magic.SpiritualMagics;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class LightningStrikeArt extends MagiculeMartialArt {
    private static final double AURA_COST = 1_500;
    private static final double MAGICULE_COST = 3_000;

    private static final float LANCE_DAMAGE = 50;
    private static final float LANCE_DAMAGE_MASTERED = 80;

    /**
     * With 10 attack damage, a targeted hit deals 15 and each hit in the box ahead deals 5.
     */
    private static final float MELEE_MULTIPLIER = 1.5F;
    private static final float MISS_MULTIPLIER = 0.5F;

    private static final int COOLDOWN = 1;

    @Override
    public boolean checkAcquiringRequirement(Player entity, double newEP) {
        return SkillUtils.isSkillMastered(entity, SpiritualMagics.LIGHTNING_LANCE.get())
                && SkillUtils.isSkillMastered(entity, MeleeArts.HEAVY_SLASH.get());
    }

    @Override
    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return AURA_COST;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return MAGICULE_COST;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;
        Level level = entity.level();
        double attackDamage = entity.getAttributeValue(Attributes.ATTACK_DAMAGE);

        // Step 1: melee hit on the targeted entity, or a weaker area hit in front if none is targeted
        double range = instance.isMastered(entity) ? 10 : 6;
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(entity, range, false);
        // The swing plays whether or not a target was found.
        entity.swing(InteractionHand.MAIN_HAND, true);

        if (target != null) {
            DamageSource source = createSource(instance, entity, DamageTypes.PLAYER_ATTACK, mode);
            // Knockback is applied only when hurt reports that the damage landed.
            if (target.hurt(source, (float) (attackDamage * MELEE_MULTIPLIER))) {
                Vec3 knockDir = target.position().subtract(entity.position()).normalize();
                // Replaces the target's velocity with a push of 2.5 along the flat user-to-target
                // direction and 0.6 upward; hurtMarked makes the new velocity reach clients.
                target.setDeltaMovement(knockDir.x * 2.5, 0.6, knockDir.z * 2.5);
                target.hurtMarked = true;
            }
        } else {
            // Centre of the box is 2 blocks along the look vector; the box spans 6 blocks on x and
            // z and runs from 2 below to 4 above that centre.
            Vec3 center = entity.position().add(entity.getLookAngle().scale(2.0));
            AABB area = new AABB(center.x - 3, center.y - 2, center.z - 3, center.x + 3, center.y + 4, center.z + 3);
            level.getEntitiesOfClass(LivingEntity.class, area, e -> !e.is(entity)).forEach(nearby -> {
                DamageSource src = createSource(instance, entity, DamageTypes.PLAYER_ATTACK, mode);
                if (nearby.hurt(src, (float) (attackDamage * MISS_MULTIPLIER))) {
                    // Unlike the targeted hit, this adds 1.2 upward to each entity's existing
                    // motion instead of replacing it.
                    nearby.addDeltaMovement(new Vec3(0.0, 1.2, 0.0));
                    nearby.hurtMarked = true;
                }
            });
        }

        // Step 2: fire a lightning lance
        ThunderLanceProjectile lance = new ThunderLanceProjectile(level, entity);
        lance.noPhysics = false;
        lance.setSkill(entity, instance, this, mode);
        lance.setSize(instance.isMastered(entity) ? 2.0F : 1.5F);
        lance.setSpeed(2.0F);
        lance.setBurnTicks(60);
        lance.setPiercingEntity(true);
        lance.setNoGravity(true);
        lance.setLookDistance(12.0F);
        lance.setDelayTick(3);
        lance.setOwnerOffset(new Vec3(0, 0, -0.25));
        lance.setDamage(instance.isMastered(entity) ? LANCE_DAMAGE_MASTERED : LANCE_DAMAGE);
        // Secondary damage is half the primary: 25 unmastered, 40 mastered.
        lance.setSecondaryDamage(instance.isMastered(entity) ? LANCE_DAMAGE_MASTERED / 2 : LANCE_DAMAGE / 2);
        // Called after every setter and before addFreshEntity, so the lance is positioned with the
        // offset and delay already in place.
        lance.updateDelayPosition();
        level.addFreshEntity(lance);

        instance.addMasteryPoint(entity);
        instance.setCoolDown(COOLDOWN, mode);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.CAST_LIGHTNING.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 0.7F);
    }
}
