/*
 * Applies penalties for numbered curses, checked through CurseState.has, to players on the server
 * side only. Each tick, attribute modifiers for regeneration, learning gain and movement speed are
 * added or removed to match the current curse state, and the same handler drains hunger, strips
 * armor and deals periodic fire and water damage. Separate handlers scale incoming and outgoing
 * damage, shrink the max-health cap after damage, cut aura and magicule on death and cancel the
 * expiry of harmful effects. The Gluttony cap is kept in persistent data under one key and
 * mirrored by a permanent max-health modifier, and both are cleared on death.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.cursed;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class NineCirclesEvents {
    private static final int LUST = 2;
    private static final int GLUTTONY = 3;
    private static final int GREED = 4;
    private static final int WRATH = 5;
    private static final int HERESY = 6;
    private static final int VIOLENCE = 7;

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", path);
    }

    private static final ResourceKey<DamageType> HERESY_JUDGMENT =
            ResourceKey.create(Registries.DAMAGE_TYPE, id("heresy_judgment"));

    /**
     * LUST_REGEN_CUT and GREED_LEARNING_CUT are each applied to two different attributes; a
     * modifier id is looked up per attribute instance, so each attribute holds its own copy.
     */
    private static final ResourceLocation LUST_REGEN_CUT = id("lust_regen_cut");
    private static final ResourceLocation VIOLENCE_MOVE_SLOW = id("violence_move_slow");
    private static final ResourceLocation GLUTTONY_MAXHP_LOCK = id("gluttony_maxhp_lock");
    private static final ResourceLocation GREED_LEARNING_CUT = id("greed_learning_cut");

    /**
     * Persistent-data key holding the lowest health recorded after damage while Gluttony is
     * active; onDeath removes it.
     */
    private static final String PD_MAXHP_LOCK = "GluttonyMaxHpLock";

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) {
            return;
        }

        // ADD_MULTIPLIED_TOTAL with -0.50 scales the final value by 0.5, so a regeneration
        // multiplier of 2.0 becomes 1.0; when lust is false the modifier is removed on the next
        // tick.
        boolean lust = CurseState.has(player, LUST);
        setModifier(player, TensuraAttributes.AURA_REGENERATION_MULTIPLIER,
                LUST_REGEN_CUT, -0.50D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, lust);
        setModifier(player, TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER,
                LUST_REGEN_CUT, -0.50D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, lust);

        // Gluttony drains hunger over time and hurts the player while starving
        boolean gluttony = CurseState.has(player, GLUTTONY);
        // Removes one food point every 40 ticks, so a full bar of 20 is empty after 800 ticks.
        if (gluttony && player.tickCount % 40 == 0) {
            FoodData hunger = player.getFoodData();
            if (hunger.getFoodLevel() > 0 && player.tickCount % 40 == 0) {
                hunger.setFoodLevel(Math.max(0, hunger.getFoodLevel() - 1));
            }
        }
        // Once food is at zero, every 20 ticks deals starve damage of 5% of max health, never
        // below 1; max health 20 gives 1.0 and 100 gives 5.0.
        if (gluttony && player.tickCount % 20 == 0 && player.getFoodData().getFoodLevel() == 0) {
            player.hurt(player.damageSources().starve(), Math.max(1.0F, player.getMaxHealth() * 0.05F));
        }

        boolean greed = CurseState.has(player, GREED);
        setModifier(player, TensuraAttributes.ABILITY_MASTERY_GAIN,
                GREED_LEARNING_CUT, -1.0D, AttributeModifier.Operation.ADD_VALUE, greed);
        setModifier(player, TensuraAttributes.ABILITY_LEARNING_GAIN,
                GREED_LEARNING_CUT, -1.0D, AttributeModifier.Operation.ADD_VALUE, greed);

        // Wrath forbids armor: equipped pieces are moved to the inventory or dropped
        if (CurseState.has(player, WRATH)) {
            Inventory inv = player.getInventory();
            // The slot is cleared before inv.add so the piece exists in only one place; if the
            // inventory has no room, the piece is dropped. Because this runs every tick,
            // re-equipped armor is removed again on the next tick.
            for (int i = 0; i < inv.armor.size(); i++) {
                ItemStack piece = inv.armor.get(i);
                if (!piece.isEmpty()) {
                    inv.armor.set(i, ItemStack.EMPTY);
                    if (!inv.add(piece)) {
                        player.drop(piece, false);
                    }
                }
            }
        }

        // Heresy keeps fire burning and punishes both water and fire
        if (CurseState.has(player, HERESY)
                && player.getRemainingFireTicks() > 0 && !player.isInWaterOrRain()) {
            // While burning outside water and rain, keeps at least 20 fire ticks left so the fire
            // cannot run out; water or rain lets it end normally.
            player.setRemainingFireTicks(Math.max(player.getRemainingFireTicks(), 20));
        }
        // Every 20 ticks, each condition deals 7% of max health; burning in rain hits twice, so
        // max health 40 loses 2.8 twice, 5.6 in all.
        if (CurseState.has(player, HERESY) && player.tickCount % 20 == 0) {
            float pct = player.getMaxHealth() * 0.07F;
            if (player.isInWaterOrRain()) {
                trueDamage(player, pct);
            }
            if (player.getRemainingFireTicks() > 0) {
                trueDamage(player, pct);
            }
        }

        // -0.45 with ADD_MULTIPLIED_TOTAL leaves 55% of movement speed.
        setModifier(player, Attributes.MOVEMENT_SPEED,
                VIOLENCE_MOVE_SLOW, -0.45D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL,
                CurseState.has(player, VIOLENCE));
    }

    @SubscribeEvent
    public void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        // Both adjustments multiply, so a Wrath victim hit by a Violence attacker takes 2.0 × 0.25
        // = 0.5 of the damage; the Violence cut applies to any victim.
        if (event.getEntity() instanceof Player victim && CurseState.has(victim, WRATH)) {
            event.setAmount(event.getAmount() * 2.0F);
        }
        if (event.getSource().getEntity() instanceof Player attacker
                && CurseState.has(attacker, VIOLENCE)) {
            event.setAmount(event.getAmount() * 0.25F);
        }
    }

    // Gluttony: lost health lowers the max health cap until death
    @SubscribeEvent
    public void onDamagePost(LivingDamageEvent.Post event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.level().isClientSide()) return;
        if (!CurseState.has(player, GLUTTONY)) return;

        AttributeInstance maxHp = player.getAttribute(Attributes.MAX_HEALTH);
        if (maxHp == null) return;

        // Without a stored value the cap starts at the current max health, so the first hit always
        // sets a lock.
        double currentCap = player.getPersistentData().contains(PD_MAXHP_LOCK)
                ? player.getPersistentData().getDouble(PD_MAXHP_LOCK) : maxHp.getValue();
        double health = player.getHealth();
        // The cap only ever moves down. Example: max 20, health 14 after a hit stores 14 and gives
        // delta -6, so max becomes 14; a later drop to 10 removes the old modifier first, so the
        // new delta is 10 - 20 = -10 rather than being computed against the already lowered value.
        if (health < currentCap) {
            player.getPersistentData().putDouble(PD_MAXHP_LOCK, health);
            if (maxHp.getModifier(GLUTTONY_MAXHP_LOCK) != null) {
                maxHp.removeModifier(GLUTTONY_MAXHP_LOCK);
            }
            double delta = health - maxHp.getValue();
            maxHp.addOrReplacePermanentModifier(
                    new AttributeModifier(GLUTTONY_MAXHP_LOCK, delta, AttributeModifier.Operation.ADD_VALUE));
            // Clamps health in case it exceeds the lowered cap.
            if (player.getHealth() > maxHp.getValue()) {
                player.setHealth((float) maxHp.getValue());
            }
        }
    }

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.level().isClientSide()) return;

        // Greed keeps only 10% of aura and magicule on death, and markDirty flags the changed
        // existence data.
        if (CurseState.has(player, GREED)) {
            IExistence existence = TensuraStorages.getExistenceFrom(player);
            if (existence != null) {
                existence.setAura(existence.getAura() * 0.10D);
                existence.setMagicule(existence.getMagicule() * 0.10D);
                existence.markDirty();
            }
        }
        // The lock is cleared only if Gluttony is still active at death; otherwise the key and
        // modifier remain.
        if (CurseState.has(player, GLUTTONY)) {
            player.getPersistentData().remove(PD_MAXHP_LOCK);
            AttributeInstance maxHp = player.getAttribute(Attributes.MAX_HEALTH);
            if (maxHp != null && maxHp.getModifier(GLUTTONY_MAXHP_LOCK) != null) {
                maxHp.removeModifier(GLUTTONY_MAXHP_LOCK);
            }
        }
    }

    // Violence: harmful effects never expire
    @SubscribeEvent
    public void onEffectExpire(MobEffectEvent.Expired event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.level().isClientSide()) return;
        if (!CurseState.has(player, VIOLENCE)) return;
        MobEffectInstance instance = event.getEffectInstance();
        if (instance == null) return;
        // Only harmful effects have their expiry cancelled; beneficial and neutral effects expire
        // as usual.
        if (instance.getEffect().value().getCategory() != MobEffectCategory.HARMFUL) return;
        event.setCanceled(true);
    }

    // Deals damage bypassing the invulnerability frames, then restores them
    private static void trueDamage(Player player, float amount) {
        DamageSource source = player.damageSources().source(HERESY_JUDGMENT);
        // Restoring the saved value means this hit neither uses nor leaves behind invulnerability
        // frames, so a second call in the same tick, or damage from other sources, is not blocked.
        int inv = player.invulnerableTime;
        player.invulnerableTime = 0;
        player.hurt(source, amount);
        player.invulnerableTime = inv;
    }

    /**
     * Adds only when absent and removes only when present, so calling it every tick is a no-op
     * once the state matches; a changed amount is not applied while a modifier with that id
     * already exists. Entities without the attribute are skipped.
     */
    private static void setModifier(LivingEntity entity, Holder<Attribute> attributeType,
                                    ResourceLocation modId, double amount,
                                    AttributeModifier.Operation op, boolean shouldHave) {
        AttributeInstance attr = entity.getAttribute(attributeType);
        if (attr == null) return;
        boolean has = attr.getModifier(modId) != null;
        if (shouldHave && !has) {
            attr.addOrReplacePermanentModifier(new AttributeModifier(modId, amount, op));
        } else if (!shouldHave && has) {
            attr.removeModifier(modId);
        }
    }
}
