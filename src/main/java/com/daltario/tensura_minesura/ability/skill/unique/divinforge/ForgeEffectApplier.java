/*
 * Turns forge effects stored in item data into gameplay on the server side. Every 40 ticks the
 * player tick handler strips the forge attribute modifiers by their fixed ids, rescans the main
 * hand and the four armor slots through getEffects, sums the attribute bonuses, keeps the highest
 * potion amplifier and applies everything again, so bonuses follow equipment changes within two
 * seconds. Two damage handlers read the attacker's main hand: the incoming-damage one applies
 * debuffs, knockback, armor loss, blasts and lightning before damage lands, and the post-damage
 * one heals lifesteal from the final amount. getEffects and saveEffects define the item data
 * layout both paths share.
 */
package com.daltario.tensura_minesura.ability.skill.unique.divinforge;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Applies forge effects stored in item custom data.
 *
 * Passive effects from the main hand item and armor are re-applied every 2 seconds (40 ticks):
 * attribute bonuses stack, potion effects use the highest amplifier found.
 *
 * On-hit effects (lifesteal, debuffs, thunder, explosion, knockback) come from the
 * main hand item and are applied when the player hits a target.
 */
@EventBusSubscriber(modid = "tensura_minesura")
public final class ForgeEffectApplier {

    /**
     * Fixed modifier ids let each pass replace or remove exactly this class's modifiers without
     * touching others on the same attribute.
     */
    private static final ResourceLocation FORGE_ATK =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "forge_atk");
    private static final ResourceLocation FORGE_ARMOR =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "forge_armor");
    private static final ResourceLocation FORGE_SPEED =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "forge_speed");
    private static final ResourceLocation FORGE_HEALTH =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "forge_health");
    private static final ResourceLocation FORGE_ATK_SPD =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "forge_atk_spd");
    /**
     * FORGE_FRAGILE is put on hit targets' armor, and clearForgeAttributes also takes it off the
     * player's own armor on every pass.
     */
    private static final ResourceLocation FORGE_FRAGILE =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "forge_fragile");

    private ForgeEffectApplier() {
    }

    // ── Passive effects (every 40 ticks / 2 s) ──────────────────────

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Attributes, potions and persistent data are changed on the server only.
        if (player.level().isClientSide()) return;
        // Runs on one tick in 40; with 100-tick potions and the refresh threshold of 60 in
        // applyIfShort, a passive potion goes 100, 60, then at 20 is renewed, so it never lapses
        // while the gear is worn.
        if (player.tickCount % 40 != 0) return;

        // Clear all existing forge modifiers so we re-apply fresh
        clearForgeAttributes(player);

        // Totals start at zero and a modifier is only added when its total is positive, so gear
        // without forge effects leaves the attributes as clearForgeAttributes left them.
        double bonusAtk = 0, bonusArmor = 0, bonusMaxHP = 0;
        double bonusAtkSpd = 0, bonusSpeed = 0;
        // -1 means no such effect was found; amplifiers are zero-based, so 3 is Regeneration IV
        // and 7 is Regeneration VIII.
        int regenAmp = -1, resistAmp = -1;
        boolean hasJump = false, hasSlowFall = false;
        boolean hasMpRegen = false, hasApRegen = false;

        // Scan mainhand and armor — attribute bonuses stack, potions use highest tier
        // From mainhand
        for (ForgeEffect fx : getEffects(player.getMainHandItem())) {
            // Only attack and attack-speed effects count from the main hand; armor-type effects on
            // a held item are ignored here, and an id listed twice on one item adds twice.
            switch (fx) {
                case ATK_1 -> bonusAtk += 15;
                case ATK_2 -> bonusAtk += 30;
                case ATK_3 -> bonusAtk += 45;
                case FAST_1 -> bonusAtkSpd += 0.10;
                case FAST_2 -> bonusAtkSpd += 0.20;
                case FAST_3 -> bonusAtkSpd += 0.30;
                default -> {
                }
            }
        }
        // From armor
        for (EquipmentSlot slot : new EquipmentSlot[]{
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            // Armor bonuses add across pieces, e.g. ARMOR_2 on the chest and ARMOR_3 on the legs
            // give 50 armor, while regeneration and resistance keep the highest level found.
            for (ForgeEffect fx : getEffects(player.getItemBySlot(slot))) {
                switch (fx) {
                    case ARMOR_1 -> bonusArmor += 10;
                    case ARMOR_2 -> bonusArmor += 20;
                    case ARMOR_3 -> bonusArmor += 30;
                    // SWIFTNESS on two pieces sums to 0.16.
                    case SWIFTNESS -> bonusSpeed += 0.08;
                    case HEALTH_1 -> bonusMaxHP += 25;
                    case HEALTH_2 -> bonusMaxHP += 50;
                    case REGEN_1 -> regenAmp = Math.max(regenAmp, 3);
                    case REGEN_2 -> regenAmp = Math.max(regenAmp, 5);
                    case REGEN_3 -> regenAmp = Math.max(regenAmp, 7);
                    case JUMP_BOOST -> hasJump = true;
                    case SLOW_FALLING -> hasSlowFall = true;
                    case RESISTANCE_1 -> resistAmp = Math.max(resistAmp, 1);
                    case RESISTANCE_2 -> resistAmp = Math.max(resistAmp, 2);
                    case MP_REGEN -> hasMpRegen = true;
                    case AP_REGEN -> hasApRegen = true;
                    default -> {
                    }
                }
            }
        }

        // ── Apply attribute modifiers ──────────────────────────────

        if (bonusAtk > 0) {
            AttributeInstance attr = player.getAttribute(Attributes.ATTACK_DAMAGE);
            // With a fixed id, each stat holds a single forge modifier carrying the summed value.
            if (attr != null) attr.addOrReplacePermanentModifier(
                    new AttributeModifier(FORGE_ATK, bonusAtk, AttributeModifier.Operation.ADD_VALUE));
        }
        if (bonusArmor > 0) {
            AttributeInstance attr = player.getAttribute(Attributes.ARMOR);
            if (attr != null) attr.addOrReplacePermanentModifier(
                    new AttributeModifier(FORGE_ARMOR, bonusArmor, AttributeModifier.Operation.ADD_VALUE));
        }
        if (bonusMaxHP > 0) {
            AttributeInstance attr = player.getAttribute(Attributes.MAX_HEALTH);
            if (attr != null) attr.addOrReplacePermanentModifier(
                    new AttributeModifier(FORGE_HEALTH, bonusMaxHP, AttributeModifier.Operation.ADD_VALUE));
        }
        if (bonusAtkSpd > 0) {
            AttributeInstance attr = player.getAttribute(Attributes.ATTACK_SPEED);
            // ADD_MULTIPLIED_TOTAL multiplies the final value by one plus the amount, so 0.30
            // raises attack speed by 30 percent.
            if (attr != null) attr.addOrReplacePermanentModifier(
                    new AttributeModifier(FORGE_ATK_SPD, bonusAtkSpd, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        if (bonusSpeed > 0) {
            AttributeInstance attr = player.getAttribute(Attributes.MOVEMENT_SPEED);
            // Likewise 0.16 from two SWIFTNESS pieces makes movement speed 1.16 times its total.
            if (attr != null) attr.addOrReplacePermanentModifier(
                    new AttributeModifier(FORGE_SPEED, bonusSpeed, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }

        // ── Apply potion effects (highest amplifier only) ──────────

        if (regenAmp >= 0) applyIfShort(player, MobEffects.REGENERATION, 100, regenAmp);
        // Resistance amplifier 1 is level II and 2 is level III.
        if (resistAmp >= 0) applyIfShort(player, MobEffects.DAMAGE_RESISTANCE, 100, resistAmp);
        // Amplifier 1 gives Jump Boost II.
        if (hasJump) applyIfShort(player, MobEffects.JUMP, 100, 1);
        if (hasSlowFall) applyIfShort(player, MobEffects.SLOW_FALLING, 100, 0);

        // ── Magicule Regen (0.002 every 2 s ≈ 0.10%/s) ─────────────

        if (hasMpRegen) {
            try {
                // Tensura storage lookup; any exception is swallowed, so a failure only skips
                // magicule regen for this pass.
                IExistence existence = TensuraStorages.getExistenceFrom(player);
                if (existence != null) {
                    double maxMag = EnergyHelper.getMaxMagicule(player);
                    double current = existence.getMagicule();
                    if (current < maxMag) {
                        // 0.2 percent of the maximum per 40 ticks; e.g. a maximum of 5000 gives 10
                        // per pass, capped at the maximum by the min below.
                        double regen = maxMag * 0.002;
                        // setMagicule takes a float, so the sum is narrowed before being stored,
                        // and markDirty follows the write.
                        existence.setMagicule((float) Math.min(current + regen, maxMag));
                        existence.markDirty();
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // ── AP Regen (0.002 every 2 s ≈ 0.10%/s) ───────────────────

        if (hasApRegen) {
            CompoundTag pd = player.getPersistentData();
            final int FORGE_MAX = 100000;
            final int FORGE_REGEN = 200; // 0.002 × 100000
            // getInt reads 0 when the key is missing, so a new player starts at zero and climbs
            // 200 per pass, reaching the 100000 cap after 500 passes, or 1000 seconds.
            int current = pd.getInt("DivinForgeMag");
            // E.g. 99900 becomes 100000 rather than 100100.
            if (current < FORGE_MAX)
                pd.putInt("DivinForgeMag", Math.min(current + FORGE_REGEN, FORGE_MAX));
        }
    }

    // ── On-hit effects ──────────────────────────────────────────────

    /** Lifesteal heals from the damage dealt. */
    @SubscribeEvent
    public static void onDamagePost(LivingDamageEvent.Post event) {
        // getEntity is the entity responsible for the damage, so hits through a projectile or
        // other indirect source by a player also count.
        if (!(event.getSource().getEntity() instanceof Player attacker)) return;
        if (attacker.level().isClientSide()) return;
        // Damage from the Explosive Strike blast gives no lifesteal, the same exclusion onDamage
        // makes.
        if (event.getSource().is(DamageTypes.PLAYER_EXPLOSION) && event.getSource().isDirect()) return;
        for (ForgeEffect fx : getEffects(attacker.getMainHandItem())) {
            // getNewDamage is the amount after reductions; e.g. 20 damage with LIFESTEAL_2 heals
            // 4, and both lifesteal effects on one item heal 30 percent together.
            if (fx == ForgeEffect.LIFESTEAL_1) attacker.heal(event.getNewDamage() * 0.10f);
            if (fx == ForgeEffect.LIFESTEAL_2) attacker.heal(event.getNewDamage() * 0.20f);
        }
    }

    @SubscribeEvent
    public static void onDamage(LivingIncomingDamageEvent event) {
        if (!(event.getSource().getEntity() instanceof Player attacker)) return;
        if (attacker.level().isClientSide()) return;
        // The Explosive Strike's own blast is no new hit
        if (event.getSource().is(DamageTypes.PLAYER_EXPLOSION) && event.getSource().isDirect()) return;

        // Only the main hand item counts; an item without forge effects ends the handler early.
        List<ForgeEffect> effects = getEffects(attacker.getMainHandItem());
        if (effects.isEmpty()) return;

        // The entity being hurt, which receives every on-hit effect below.
        LivingEntity target = event.getEntity();

        for (ForgeEffect fx : effects) {
            switch (fx) {
                // Durations are in ticks and amplifiers zero-based, so this is 4 seconds of
                // Slowness II; the two false flags make the effect non-ambient and hide its
                // particles.
                case SLOWNESS ->
                        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 1, false, false));
                case WEAKNESS_1 -> target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 0, false, false));
                case WEAKNESS_2 -> target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 1, false, false));
                case WEAKNESS_3 -> target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 2, false, false));
                case POISON ->
                        target.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 3, false, false)); // Poison IV
                // Uses a Tensura registry effect, applied only if that id is registered.
                case FATAL_POISON -> applyTensuraEffect(target, "fatal_poison", 100, 4); // Fatal Poison V
                case WITHER ->
                        target.addEffect(new MobEffectInstance(MobEffects.WITHER, 60, 4, false, false)); // Wither V
                case KNOCKBACK -> {
                    // The push points from attacker to target and adds 1.5 blocks per tick to the
                    // target's current motion.
                    Vec3 dir = target.position().subtract(attacker.position()).normalize();
                    target.setDeltaMovement(target.getDeltaMovement().add(dir.scale(1.5)));
                    // hurtMarked makes the server send the new velocity to clients.
                    target.hurtMarked = true;
                }
                case PARALYSIS -> applyTensuraEffect(target, "paralysis", 60, 0);
                case FRAGILITY -> {
                    // A fixed id with addOrUpdateTransientModifier keeps one -10 armor modifier
                    // however often the target is hit, and a transient modifier is not saved with
                    // the entity.
                    AttributeInstance attr = target.getAttribute(Attributes.ARMOR);
                    if (attr != null)
                        attr.addOrUpdateTransientModifier(
                                new AttributeModifier(FORGE_FRAGILE, -10, AttributeModifier.Operation.ADD_VALUE));
                }
                case BURDEN -> applyTensuraEffect(target, "burden", 80, 0);
                case EXPLOSIVE_STRIKE -> {
                    // The blast has the attacker as its source, so its damage arrives as a direct
                    // player explosion that both handlers skip; power 2, no fire and interaction
                    // NONE leave blocks intact.
                    if (attacker.level() instanceof ServerLevel sl)
                        sl.explode(attacker, target.getX(), target.getY() + 0.5, target.getZ(),
                                2.0f, false, Level.ExplosionInteraction.NONE);
                }
                case THUNDER_STRIKE -> {
                    // 100-tick cooldown per attacker
                    CompoundTag pd = attacker.getPersistentData();
                    long now = attacker.level().getGameTime();
                    // The last strike time is kept per attacker in persistent data, and a missing
                    // key reads as 0; this allows at most one bolt every 100 ticks per attacker,
                    // however many targets are hit.
                    if (now - pd.getLong("ThunderStrikeTime") >= 100) {
                        // The stamp is written before spawning, so the cooldown starts even if no
                        // bolt is created.
                        pd.putLong("ThunderStrikeTime", now);
                        if (attacker.level() instanceof ServerLevel sl) {
                            LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(sl);
                            if (bolt != null) {
                                bolt.setPos(target.getX(), target.getY(), target.getZ());
                                // A visual-only bolt deals no damage and starts no fire, so the
                                // strike is purely visual together with the flash.
                                bolt.setVisualOnly(true);
                                sl.addFreshEntity(bolt);
                            }
                            // Three flash particles spread by 0.2, 0.5 and 0.2 around a point one
                            // block above the target's feet, with speed 0.
                            sl.sendParticles(ParticleTypes.FLASH,
                                    target.getX(), target.getY() + 1.0, target.getZ(),
                                    3, 0.2, 0.5, 0.2, 0.0);
                        }
                    }
                }
                default -> {
                }
            }
        }
    }

    // ── NBT helpers ─────────────────────────────────────────────────

    /**
     * Returns the effects stored on the item, falling back to the single-effect key if no list is stored.
     */
    public static List<ForgeEffect> getEffects(ItemStack stack) {
        // An empty stack gets an immutable empty list; all other calls return a fresh mutable
        // list.
        if (stack.isEmpty()) return List.of();
        CustomData cd = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // copyTag works on a copy, so reading never changes the stack.
        CompoundTag tag = cd.copyTag();
        List<ForgeEffect> result = new ArrayList<>();

        // The list key wins when both keys exist; ids that fromId cannot resolve are skipped, and
        // order and duplicates are kept as stored.
        if (tag.contains("DivinForgeEffects")) {
            ListTag list = tag.getList("DivinForgeEffects", Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) {
                ForgeEffect fx = ForgeEffect.fromId(list.getString(i));
                if (fx != null) result.add(fx);
            }
        } else if (tag.contains("DivinForgeEffect")) {
            // Single-effect string
            ForgeEffect fx = ForgeEffect.fromId(tag.getString("DivinForgeEffect"));
            if (fx != null) result.add(fx);
        }

        return result;
    }

    /**
     * Returns the first effect or null.
     */
    public static ForgeEffect getEffect(ItemStack stack) {
        // First means first in stored order.
        List<ForgeEffect> list = getEffects(stack);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Replaces the whole stored list with the given effects in order and keeps the other custom
     * data keys; each element must be non-null since its id is read.
     */
    public static void saveEffects(ItemStack stack, List<ForgeEffect> effects) {
        CustomData cd = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = cd.copyTag();
        tag.remove("DivinForgeEffect"); // drop the single-effect key
        ListTag list = new ListTag();
        for (ForgeEffect fx : effects) list.add(StringTag.valueOf(fx.id));
        tag.put("DivinForgeEffects", list);
        // The edited copy has to be set back because the component keeps its own tag.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    // ── Private helpers ─────────────────────────────────────────────

    private static void applyTensuraEffect(LivingEntity target, String id, int duration, int amplifier) {
        // Looks the effect up under the tensura namespace; if it is not registered, nothing is
        // applied.
        BuiltInRegistries.MOB_EFFECT
                .getHolder(ResourceLocation.fromNamespaceAndPath("tensura", id))
                .ifPresent(holder ->
                        target.addEffect(new MobEffectInstance(holder, duration, amplifier, false, false)));
    }

    /**
     * Only renews when the effect is absent or has under 60 ticks left, so an effect from another
     * source with more time remaining is left alone.
     */
    private static void applyIfShort(Player player, Holder<MobEffect> effect, int duration, int amplifier) {
        MobEffectInstance existing = player.getEffect(effect);
        if (existing == null || existing.getDuration() < 60)
            player.addEffect(new MobEffectInstance(effect, duration, amplifier, false, false));
    }

    /**
     * Removing an id that is not present has no effect, so this can run on every pass whatever the
     * player wears.
     */
    private static void clearForgeAttributes(Player player) {
        AttributeInstance atk = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (atk != null) atk.removeModifier(FORGE_ATK);
        AttributeInstance armor = player.getAttribute(Attributes.ARMOR);
        if (armor != null) {
            armor.removeModifier(FORGE_ARMOR);
            // FORGE_FRAGILE is removed from the player's own armor too, so fragility a player
            // received from another player's hit ends at the next pass.
            armor.removeModifier(FORGE_FRAGILE);
        }
        AttributeInstance maxHp = player.getAttribute(Attributes.MAX_HEALTH);
        if (maxHp != null) maxHp.removeModifier(FORGE_HEALTH);
        AttributeInstance atkSpd = player.getAttribute(Attributes.ATTACK_SPEED);
        if (atkSpd != null) atkSpd.removeModifier(FORGE_ATK_SPD);
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) speed.removeModifier(FORGE_SPEED);
    }
}
