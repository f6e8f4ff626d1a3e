/*
 * Applies three bow enchantments on the server only, through three event handlers that share state
 * only through entity persistent-data tags. When an arrow joins a level, its owner's held bow is
 * read, and the arrow is given markers and, for jet, a faster launch. On a living-entity hit, the
 * markers apply Glowing and Slowness, stamp a mark expiry on the target, and drive ricochet.
 * Ricochet damages the struck entity directly, records it, spends a bounce, re-aims the arrow and
 * cancels the normal impact. The damage handler then doubles arrow damage to any target whose mark
 * has not expired.
 */
package com.daltario.tensura_minesura.enchantment.bow;

import io.github.manasmods.tensura.enchantment.TensuraEnchantmentHelper;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Listens for arrow-spawn, projectile-impact and damage events to apply the bow engraving effects.
 * Effects gate themselves on the arrow's persistent-data markers, read once when the
 * arrow is spawned (so the bow's enchant set is sampled at fire time).
 */
@EventBusSubscriber(modid = "tensura_minesura")
public final class BowEngravingEvents {

    /**
     * The first three keys live on the arrow; TAG_MARKED_UNTIL lives on the struck entity, so a
     * mark outlasts the arrow.
     */
    private static final String TAG_MARKED_PREY = "MinesuraMarkedPrey";
    private static final String TAG_RICOCHET_LEFT = "MinesuraRicochetLeft";
    private static final String TAG_RICOCHET_HIT = "MinesuraRicochetHit";
    private static final String TAG_MARKED_UNTIL = "MinesuraMarkedUntil";

    private static final float JET_ARROW_SPEED_MULT = 1.6f;
    /**
     * At 20 ticks per second, glow lasts 200 ticks (10 s) and slowness 100 ticks (5 s). Amplifier
     * 2 is Slowness III.
     */
    private static final int MARKED_GLOW_TICKS = 20 * 10;
    private static final int MARKED_SLOW_TICKS = 20 * 5;
    private static final int MARKED_SLOW_AMP = 2;
    private static final float MARKED_DAMAGE_MULT = 2.0f;
    private static final double RICOCHET_SEARCH_RADIUS = 12.0;

    private BowEngravingEvents() {}

    @SubscribeEvent
    public static void onArrowSpawn(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof AbstractArrow arrow)) return;

        // Arrows whose owner is null or not a LivingEntity get no markers at all.
        if (!(arrow.getOwner() instanceof LivingEntity owner)) return;
        // The bow is sampled from the owner's hands at spawn, so swapping items later does not
        // change the arrow.
        ItemStack weapon = launchingWeaponOf(owner);
        if (weapon.isEmpty()) return;

        Level level = arrow.level();
        int marked = TensuraEnchantmentHelper.getEnchantmentLevel(level, BowEngravings.MARKED_PREY, weapon);
        int jet = TensuraEnchantmentHelper.getEnchantmentLevel(level, BowEngravings.JET_ARROW, weapon);
        int ricochet = TensuraEnchantmentHelper.getEnchantmentLevel(level, BowEngravings.RICOCHET, weapon);

        CompoundTag tag = arrow.getPersistentData();
        if (marked > 0) tag.putBoolean(TAG_MARKED_PREY, true);
        // The ricochet level becomes the bounce budget. At level 2, two redirects are possible
        // before the arrow lands normally.
        if (ricochet > 0) tag.putInt(TAG_RICOCHET_LEFT, ricochet);

        if (jet > 0) {
            // Scale the launch velocity once at spawn and sync it to clients.
            Vec3 dm = arrow.getDeltaMovement();
            // Example: a launch speed of 3.0 becomes 4.8.
            arrow.setDeltaMovement(dm.scale(JET_ARROW_SPEED_MULT));
            arrow.hurtMarked = true;
        }
    }

    /**
     * Main hand wins when both hands hold a bow. Only BowItem instances count, and anything else
     * returns EMPTY, which makes onArrowSpawn skip the arrow.
     */
    private static ItemStack launchingWeaponOf(LivingEntity owner) {
        ItemStack main = owner.getMainHandItem();
        if (main.getItem() instanceof BowItem) return main;
        ItemStack off = owner.getOffhandItem();
        if (off.getItem() instanceof BowItem) return off;
        return ItemStack.EMPTY;
    }

    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        if (!(event.getProjectile() instanceof AbstractArrow arrow)) return;
        if (arrow.level().isClientSide) return;

        // Block hits and non-living entities pass through with no engraving effect.
        if (!(event.getRayTraceResult() instanceof EntityHitResult entityHit)) return;
        if (!(entityHit.getEntity() instanceof LivingEntity target)) return;

        // Marked Prey: apply Glowing + Slowness and tag the target so damage events catch it.
        CompoundTag arrowTag = arrow.getPersistentData();
        if (arrowTag.getBoolean(TAG_MARKED_PREY)) {
            target.addEffect(new MobEffectInstance(MobEffects.GLOWING, MARKED_GLOW_TICKS, 0, false, true));
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, MARKED_SLOW_TICKS, MARKED_SLOW_AMP, false, true));
            // The expiry uses the glow duration, so the damage bonus lasts 200 ticks while the
            // slowness lasts only 100.
            target.getPersistentData().putLong(TAG_MARKED_UNTIL, target.level().getGameTime() + MARKED_GLOW_TICKS);
        }

        // Ricochet: redirect to the nearest other valid target.
        int left = arrowTag.getInt(TAG_RICOCHET_LEFT);
        // With no bounces left the marked-prey effects still apply and the engine's impact runs
        // normally.
        if (left <= 0) return;
        if (!(arrow.level() instanceof ServerLevel serverLevel)) return;

        // Type 8 is the NBT string tag id. A missing list reads as empty, which is the case on the
        // first hit.
        ListTag hitList = arrowTag.getList(TAG_RICOCHET_HIT, 8);
        Set<UUID> excluded = new HashSet<>();
        for (int i = 0; i < hitList.size(); i++) {
            // Malformed entries are skipped rather than aborting the bounce.
            try {
                excluded.add(UUID.fromString(hitList.getString(i)));
            } catch (IllegalArgumentException ignored) {}
        }
        excluded.add(target.getUUID());
        // The owner is excluded so the arrow never turns back on its shooter.
        if (arrow.getOwner() != null) excluded.add(arrow.getOwner().getUUID());

        LivingEntity next = findNearestOtherTarget(arrow, target, excluded, arrow.getOwner());
        // When no candidate exists, no bounce is spent and the normal impact proceeds.
        if (next == null) return;

        // Damage the entity just hit ourselves, since the engine's own impact is cancelled below.
        Entity ownerEntity = arrow.getOwner();
        // The arrow is the direct entity, so onIncomingDamage sees this hit. Because the mark was
        // stamped just above, a marked target's ricochet hit is already doubled.
        DamageSource damageSource = arrow.damageSources().arrow(arrow, ownerEntity != null ? ownerEntity : arrow);
        float baseDamage = (float) arrow.getBaseDamage();
        ItemStack weaponItem = arrow.getWeaponItem();
        if (weaponItem != null) {
            baseDamage = EnchantmentHelper.modifyDamage(serverLevel, weaponItem, target, damageSource, baseDamage);
        }
        float velocity = (float) arrow.getDeltaMovement().length();
        // Damage is the ceiling of speed times base damage, clamped to the int range. For example,
        // speed 3.0 and base 2.0 give 6.
        int damage = Mth.ceil(Mth.clamp(velocity * baseDamage, 0.0, (double) Integer.MAX_VALUE));
        // Post-attack enchantment effects run only when hurt reports the damage landed.
        if (target.hurt(damageSource, damage) && weaponItem != null) {
            EnchantmentHelper.doPostAttackEffectsWithItemSource(serverLevel, target, damageSource, weaponItem);
        }

        // Remember the hit, spend one bounce and re-aim the arrow toward the next target.
        hitList.add(StringTag.valueOf(target.getUUID().toString()));
        arrowTag.put(TAG_RICOCHET_HIT, hitList);
        arrowTag.putInt(TAG_RICOCHET_LEFT, left - 1);

        double dx = next.getX() - arrow.getX();
        // The arrow aims at the next target's mid-height. Reusing the current speed with zero
        // inaccuracy keeps the bounce exact and as fast as the incoming shot.
        double dy = next.getY(0.5) - arrow.getY();
        double dz = next.getZ() - arrow.getZ();
        arrow.shoot(dx, dy, dz, velocity, 0.0f);

        // Cancel the engine's own impact so the arrow keeps flying toward the next target
        // instead of dealing a second round of damage here.
        event.setCanceled(true);
    }

    /**
     * The search box is the struck entity's box grown by 12 blocks on each side. Distance is
     * measured from the struck entity, not the arrow. Because the comparison is strict, the first
     * candidate found wins a tie.
     */
    private static LivingEntity findNearestOtherTarget(AbstractArrow arrow, LivingEntity justHit, Set<UUID> exclude, Entity shooter) {
        AABB box = justHit.getBoundingBox().inflate(RICOCHET_SEARCH_RADIUS);
        LivingEntity nearest = null;
        double nearestDistSq = Double.MAX_VALUE;
        for (LivingEntity candidate : arrow.level().getEntitiesOfClass(LivingEntity.class, box,
                e -> e.isAlive() && !exclude.contains(e.getUUID()) && !isAllyOf(shooter, e))) {
            double d = candidate.distanceToSqr(justHit);
            if (d < nearestDistSq) {
                nearestDistSq = d;
                nearest = candidate;
            }
        }
        return nearest;
    }

    /**
     * Ally check for ricochet targets: a living shooter won't ricochet onto its own tamed pets,
     * and a player shooter won't ricochet onto players it isn't allowed to harm.
     */
    private static boolean isAllyOf(Entity shooter, LivingEntity candidate) {
        // An unowned arrow has no allies, so every live, unexcluded entity qualifies.
        if (shooter == null) return false;
        if (shooter instanceof LivingEntity shooterLiving && candidate instanceof TamableAnimal pet
                && pet.isTame() && pet.isOwnedBy(shooterLiving)) return true;
        if (shooter instanceof Player shooterPlayer && candidate instanceof Player candidatePlayer) {
            return !shooterPlayer.canHarmPlayer(candidatePlayer);
        }
        return false;
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        if (target.level().isClientSide) return;
        // Only damage whose direct entity is an arrow is boosted. Melee or spell hits on a marked
        // target stay unchanged.
        if (!(event.getSource().getDirectEntity() instanceof AbstractArrow)) return;

        long markedUntil = target.getPersistentData().getLong(TAG_MARKED_UNTIL);
        // A value of 0 means the entity was never marked. Example: marked at game time 1000,
        // expiry 1200, so damage at 1199 is doubled and at 1200 is not.
        if (markedUntil > 0 && target.level().getGameTime() < markedUntil) {
            event.setAmount(event.getAmount() * MARKED_DAMAGE_MULT);
        }
    }
}
