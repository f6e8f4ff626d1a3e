/*
 * Defines a five-mode unique skill that summons a revolver or a fire dagger, fires instant fire
 * tracers, throws fans of burning kunai while held, and blasts an area with fire. Its passive is a
 * Flame Boost attribute modifier kept in sync by onTick and removed by clearOwnerPassives, plus
 * damage hooks that scale incoming fire and water hits and outgoing hits made while wet. onPressed
 * runs modes 0, 1, 2 and 4 after cooldown and EnergyHelper checks, while mode 3 runs only through
 * onHeld. The two summon modes first remove any existing summoned gun or dagger from the
 * inventory, so summoning one weapon also takes away the other.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import com.daltario.tensura_minesura.item.unique.DeadMansHandItem;
import com.daltario.tensura_minesura.item.unique.WildCardItem;
import com.daltario.tensura_minesura.registry.item.ModItems;
import com.daltario.tensura_minesura.registry.sound.ModSounds;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.enchantment.TensuraEnchantmentHelper;
import io.github.manasmods.tensura.enchantment.TensuraEnchantments;
import io.github.manasmods.tensura.entity.projectile.KunaiProjectile;
import io.github.manasmods.tensura.handler.GearHandler;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.item.TensuraMaterialItems;
import io.github.manasmods.tensura.registry.item.TensuraToolItems;
import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * "Ace in the Hole": Gun, Blade, and Fire tricks.
 *
 * <p>Passive: +0.5 Flame Boost (+0.75 Mastered), -80% Fire damage (immune
 * at Mastered), 1.5x Water damage, and -30% damage dealt while wet / in rain.
 *
 * <p>Actives: Dead Man's Hand (summon the revolver), Wild Card (summon the
 * fire dagger), Golden Hour (a volley of fire tracers at the targeted foe),
 * Blade Fan (hold to throw burning kunai fans), and Scorch (a fire charge
 * bursting at the looked-at location).
 */
public class AceInTheHoleSkill extends BaseUniqueSkill {

    /**
     * Each mode index is used both as the mode number from the skill key and as the cooldown slot
     * passed to onCoolDown and setCoolDown, so the two must stay aligned.
     */
    private static final int SUMMON = 0;
    private static final int DAGGER = 1;
    private static final int GOLDEN = 2;
    private static final int BLADE = 3;
    private static final int CHARGE = 4;

    /**
     * Per-mode energy figures passed to EnergyHelper.isOutOfEnergy. A mode does nothing when that
     * check reports the owner is short.
     */
    private static final double SUMMON_AP = 500;
    private static final double DAGGER_AP = 500;
    private static final double GOLDEN_AP = 2500;
    private static final double BLADE_AP = 1500;
    private static final double CHARGE_AP = 1000;

    /**
     * Cooldown lengths handed to setCoolDown for the matching mode slot.
     */
    private static final int SUMMON_CD = 6;
    private static final int DAGGER_CD = 6;
    private static final int GOLDEN_CD = 35;
    private static final int BLADE_CD = 18;
    private static final int CHARGE_CD = 14;

    /**
     * Reach in blocks, used both for the Golden Hour target search and for the Scorch block ray.
     */
    private static final double RANGE = 48;

    @Override
    public int getModes(ManasSkillInstance instance) {
        // Must match the count of mode constants, 0 to 4, that getModeId and onPressed handle.
        return 5;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // Any index outside 0 to 4 falls through to "default".
        switch (mode) {
            case SUMMON:
                return "dead_mans_hand";
            case DAGGER:
                return "wild_card";
            case GOLDEN:
                return "golden_hour";
            case BLADE:
                return "blade_fan";
            case CHARGE:
                return "scorch";
            default:
                return "default";
        }
    }

    @Override
    public int getMaxMastery() {
        return 1500;
    }

    /**
     * Always true, so onTick runs every tick and can add or remove the Flame Boost modifier.
     */
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    /**
     * Reports no aura or magicule cost for any mode. The energy gating in the code shown here is
     * the EnergyHelper checks in onPressed and onHeld.
     */
    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0;
    }

    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0;
    }

    /**
     * Single modifier id shared by onTick and clearOwnerPassives, so the boost exists at most once
     * on an entity and can be removed by id.
     */
    private static final ResourceLocation FLAME_MOD = ResourceLocation.fromNamespaceAndPath("tensura_minesura",
            "ace_flame_boost");

    /** Max ticks the Blade Fan can be held. */
    private static final int BLADE_MAX_HOLD = 40;

    /**
     * Server-only sync of the passive boost. It is removed whenever the skill is out of its slot,
     * otherwise set to 0.5, or 0.75 once mastered.
     */
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide) {
            return;
        }
        AttributeInstance flameBoost = entity.getAttribute(TensuraAttributes.FLAME_BOOST);
        // Without this removal the permanent modifier would outlive unequipping the skill.
        if (!this.isInSlot(entity)) {
            if (flameBoost != null) {
                flameBoost.removeModifier(FLAME_MOD);
            }
            return;
        }
        double amt = instance.isMastered(entity) ? 0.75D : 0.5D;
        if (flameBoost != null) {
            AttributeModifier cur = flameBoost.getModifier(FLAME_MOD);
            // The write happens only when the modifier is missing or its amount differs, so it is
            // not re-added every tick. For example, an existing 0.5 modifier is replaced by 0.75
            // on the first tick after mastery.
            if (cur == null || cur.amount() != amt) {
                flameBoost.addOrReplacePermanentModifier(
                        new AttributeModifier(FLAME_MOD, amt, AttributeModifier.Operation.ADD_VALUE));
            }
        }
    }

    /**
     * Changes incoming damage in place and always returns true.
     */
    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity entity,
                                 DamageSource source,
                                 Changeable<Float> amount) {
        // -80% Fire damage (immune when Mastered).
        if (source.is(DamageTypeTags.IS_FIRE)
                || source.is(TensuraDamageTypes.FIRE_ELEMENTAL)) {
            // Fire damage of 10 becomes 2, or 0 when mastered.
            amount.set(amount.get() * (instance.isMastered(entity) ? 0.0F : 0.2F));
        }
        // 1.5x Water damage.
        if (source.is(TensuraDamageTypes.WATER_ELEMENTAL)
                || source.is(TensuraDamageTypes.WATER_BLADE)
                || source.is(TensuraDamageTypes.WATER_BREATH)
                || source.is(DamageTypes.DROWN)) {
            // Runs after the fire check, so a source matching both groups gets both factors: 10
            // becomes 10 × 0.2 × 1.5 = 3.
            amount.set(amount.get() * 1.5F);
        }
        return true;
    }

    /** -30% damage dealt while wet or out in the rain. */
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner,
                                  LivingEntity target,
                                  DamageSource damageSource,
                                  Changeable<Float> damage) {
        // Multiplies outgoing damage by 0.7, so a 20-damage hit becomes 14. The damage type does
        // not matter.
        if (owner.isInWaterOrRain()) {
            damage.set(damage.get() * 0.7F);
        }
        return true;
    }

    /**
     * Only server-side players can trigger modes. Each mode checks its cooldown and energy, then
     * runs its effect, adds a mastery point and starts its cooldown in that order, so a refused
     * press costs nothing.
     */
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int key, int mode) {
        if (entity.level().isClientSide || !(entity instanceof ServerPlayer player)) {
            return;
        }
        switch (mode) {
            case SUMMON -> {
                if (instance.onCoolDown(SUMMON)
                        || EnergyHelper.isOutOfEnergy(entity, SUMMON_AP, 0)) {
                    return;
                }
                this.summonRevolver(player);
                instance.addMasteryPoint(player);
                instance.setCoolDown(SUMMON_CD, SUMMON);
            }
            case DAGGER -> {
                if (instance.onCoolDown(DAGGER)
                        || EnergyHelper.isOutOfEnergy(entity, DAGGER_AP, 0)) {
                    return;
                }
                this.summonDagger(player);
                instance.addMasteryPoint(player);
                instance.setCoolDown(DAGGER_CD, DAGGER);
            }
            case GOLDEN -> {
                if (instance.onCoolDown(GOLDEN) || EnergyHelper.isOutOfEnergy(entity, GOLDEN_AP, 0)) {
                    return;
                }
                this.goldenHour(instance, player);
                instance.addMasteryPoint(player);
                instance.setCoolDown(GOLDEN_CD, GOLDEN);
            }
            case CHARGE -> {
                if (instance.onCoolDown(CHARGE) || EnergyHelper.isOutOfEnergy(entity, CHARGE_AP, 0)) {
                    return;
                }
                this.tripCharge(instance, player);
                instance.addMasteryPoint(player);
                instance.setCoolDown(CHARGE_CD, CHARGE);
            }
            // Mode 3 does nothing on press. It runs only from onHeld.
            default -> {
            }
            // Blade is held via onHeld.
        }
    }

    /**
     * Returning true keeps the hold going, and false ends it. The cooldown starts on the first
     * tick of the hold, so it runs from the press, not from the release.
     */
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // Blade Fan: hold to keep launching fire blades for up to 2 seconds.
        if (mode != BLADE || entity.level().isClientSide || !(entity instanceof ServerPlayer player)) {
            return false;
        }
        // Only the first tick checks the cooldown. Later ticks of the same hold continue even
        // though this method has just set that cooldown.
        if (heldTicks == 0) {
            if (instance.onCoolDown(BLADE)) {
                return false;
            }
            instance.setCoolDown(BLADE_CD, BLADE);
            instance.markDirty();
        }
        // Volleys fire on held ticks 0, 4, 8 and so on up to 40, which is 11 volleys at most. Tick
        // 41 ends the hold.
        if (heldTicks > BLADE_MAX_HOLD) {
            return false;
        }
        // Ticks between volleys return true so the hold is not cancelled.
        if (heldTicks % 4 != 0) {
            return true; // tick interval
        }
        // Each volley runs its own energy check, so running out partway through ends the hold.
        if (EnergyHelper.isOutOfEnergy(entity, 250.0, 0)) {
            return false;
        }
        this.throwKunaiFan(instance, player);
        // Adds mastery on ticks 0, 20 and 40, so a full hold gives 3 points.
        if (heldTicks % 20 == 0) {
            instance.addMasteryPoint(player);
        }
        return true;
    }

    // -------- Dead Man's Hand (Revolver) --------

    private void summonRevolver(ServerPlayer player) {
        // Clears both weapon kinds first, so the player holds at most one summoned weapon after
        // this call.
        ServerLevel level = player.serverLevel();
        removeGuns(player);
        removeDaggers(player);

        ItemStack gun = new ItemStack(ModItems.DEAD_MANS_HAND.get());
        // Marks the gun and its owner's UUID in custom data and starts it with a full magazine of
        // DeadMansHandItem.MAG rounds.
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("DeadMansHand", true);
        tag.putString("GunOwner", player.getStringUUID());
        tag.putInt("ammo", DeadMansHandItem.MAG);
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        gun.set(TensuraDataComponents.OWNER.get(), player.getStringUUID());
        // The false flag hides the "Unbreakable" tooltip line while still making the item
        // unbreakable.
        gun.set(DataComponents.UNBREAKABLE, new Unbreakable(false));

        // The gun goes into an empty main hand. Otherwise it goes to the first free inventory
        // space, or is dropped at the player when the inventory is full.
        if (player.getMainHandItem().isEmpty()) {
            player.setItemInHand(InteractionHand.MAIN_HAND, gun);
        } else if (!player.getInventory().add(gun)) {
            player.drop(gun, false);
        }

        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                TensuraSoundEvents.CAST_FIRE.get(), TensuraSkill.ABILITY_SOUND, 1.2F, 1.0F);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                TensuraSoundEvents.BUFF_ACTIVATE.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 0.9F);
        level.sendParticles(ParticleTypes.FLAME, player.getX(), player.getY() + 1.0, player.getZ(),
                24, 0.3, 0.6, 0.3, 0.04);
        level.sendParticles(ParticleTypes.LAVA, player.getX(), player.getY() + 1.0, player.getZ(),
                5, 0.3, 0.4, 0.3, 0.0);
    }

    /** Strip every Dead Man's Hand gun out of a player's inventory. */
    public static void removeGuns(net.minecraft.world.entity.player.Player player) {
        // Scans every slot the inventory reports, which in vanilla includes armor and offhand, and
        // empties each slot DeadMansHandItem.isGun accepts. It is public and static so code
        // outside this skill instance can call it.
        net.minecraft.world.entity.player.Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (DeadMansHandItem.isGun(inv.getItem(i))) {
                inv.setItem(i, net.minecraft.world.item.ItemStack.EMPTY);
            }
        }
    }

    /** Strip every Wild Card dagger out of a player's inventory. */
    public static void removeDaggers(net.minecraft.world.entity.player.Player player) {
        // Same scan as removeGuns, but it tests each slot with WildCardItem.isDagger.
        net.minecraft.world.entity.player.Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (WildCardItem.isDagger(inv.getItem(i))) {
                inv.setItem(i, net.minecraft.world.item.ItemStack.EMPTY);
            }
        }
    }

    // -------- Wild Card (Fire Dagger) --------

    private void summonDagger(ServerPlayer player) {
        // Builds the dagger the same way as the revolver, then adds fixed attributes, four
        // enchantments and a socketed fire core before placing it.
        ServerLevel level = player.serverLevel();
        removeGuns(player);
        removeDaggers(player);

        ItemStack dagger = new ItemStack(ModItems.WILD_CARD.get());
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("WildCard", true);
        tag.putString("WildCardOwner", player.getStringUUID());
        dagger.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        dagger.set(TensuraDataComponents.OWNER.get(), player.getStringUUID());
        dagger.set(DataComponents.UNBREAKABLE, new Unbreakable(false));

        // Replaces the item's default attribute modifiers with the kodachi values.
        dagger.set(DataComponents.ATTRIBUTE_MODIFIERS, kodachiAttributes());
        applyEnchant(level, dagger, TensuraEnchantments.TSUKUMOGAMI, 1);
        applyEnchant(level, dagger, TensuraEnchantments.SEVERANCE, 2);
        applyEnchant(level, dagger, TensuraEnchantments.ENERGY_STEAL, 1);
        applyEnchant(level, dagger, TensuraEnchantments.SLOTTING, 1);

        // Socket a Fire Element Core.
        dagger.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(List.of(
                new ItemStack(TensuraMaterialItems.ELEMENT_CORE_FIRE.get()))));
        // Update the Tsukumogami state of the new dagger.
        GearHandler.updateTsukumogami(player, dagger);

        // Placement rule is the same as for the revolver: empty main hand first, then inventory,
        // then dropped.
        if (player.getMainHandItem().isEmpty()) {
            player.setItemInHand(InteractionHand.MAIN_HAND, dagger);
        } else if (!player.getInventory().add(dagger)) {
            player.drop(dagger, false);
        }

        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                TensuraSoundEvents.CAST_FIRE.get(), TensuraSkill.ABILITY_SOUND, 1.1F, 1.1F);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                TensuraSoundEvents.BLOOD_RAY.get(), TensuraSkill.ABILITY_SOUND, 0.9F, 1.2F);
        level.sendParticles(ParticleTypes.FLAME, player.getX(), player.getY() + 1.0, player.getZ(),
                24, 0.3, 0.6, 0.3, 0.04);
    }

    /**
     * Uses the vanilla base-damage and base-speed ids, so these show as the weapon's own stats.
     * Added to a player's base values of 1 damage and 4 speed, this gives 32 attack damage and 2
     * attacks per second in the main hand.
     */
    private static ItemAttributeModifiers kodachiAttributes() {
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE,
                        new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID, 31, AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED,
                        new AttributeModifier(Item.BASE_ATTACK_SPEED_ID, -2, AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .build();
    }

    /**
     * Skips the enchantment silently when the helper finds no holder for the key in the level.
     */
    private static void applyEnchant(Level level, ItemStack stack, ResourceKey<Enchantment> key, int lvl) {
        Holder<Enchantment> holder = TensuraEnchantmentHelper.getEnchantment(level, key);
        if (holder != null) {
            stack.enchant(holder, lvl);
        }
    }

    // -------- Golden Hour (Fire Tracers) --------

    private void goldenHour(ManasSkillInstance instance, ServerPlayer player) {
        // Unmastered, 3 shots of 18 deal 54 total. Mastered, 4 shots of 24 deal 96, before the
        // target's own reductions.
        boolean mastered = instance.isMastered(player);
        int shots = mastered ? 4 : 3;
        float dmgEach = mastered ? 24F : 18F;

        ServerLevel serverLevel = player.serverLevel();
        // With no target in range the shots aim at a point RANGE blocks along the view. Tracers
        // are still drawn but nothing is damaged.
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(player, RANGE, true, false);
        Vec3 aim = target != null
                ? target.getEyePosition()
                : player.getEyePosition().add(player.getViewVector(1F).scale(RANGE));

        for (int i = 0; i < shots; i++) {
            goldenTracer(serverLevel, player, aim);
            // Each shot rechecks isAlive, so once the target dies the remaining shots only draw
            // tracers.
            if (target != null && target.isAlive()) {
                DamageSource src = this.createSource(instance, player,
                        TensuraDamageTypes.FIRE_ELEMENTAL, 2);
                ((TensuraDamageSource) src).tensura$setResistanceBypassLevel(1.0F);
                // Invulnerability ticks are cleared before each hit so every shot in the volley
                // lands, then restored so the target keeps the frames it had before.
                int iFrames = target.invulnerableTime;
                target.invulnerableTime = 0;
                target.hurt(src, dmgEach);
                target.invulnerableTime = iFrames;
                target.igniteForSeconds(4F);
            }
        }

        serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.REVOLVER_SHOT.get(), SoundSource.PLAYERS, 1.4F, 0.7F);
        serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(),
                TensuraSoundEvents.CAST_FIRE.get(), TensuraSkill.ABILITY_SOUND, 1.2F, 1.0F);
        player.swing(InteractionHand.MAIN_HAND, true);
    }

    /**
     * Draws one tracer from 0.6 blocks in front of the eyes to the aim point, with a gold dust
     * particle and a flame particle every half block.
     */
    private void goldenTracer(ServerLevel serverLevel, ServerPlayer player, Vec3 aim) {
        Vec3 muzzle = player.getEyePosition().add(player.getViewVector(1F).scale(0.6));
        // For a distance of 10 this gives 20 steps, so 21 points including both ends.
        int steps = (int) (muzzle.distanceTo(aim) / 0.5);
        for (int i = 0; i <= steps; i++) {
            // Math.max(1, steps) avoids dividing by zero when the aim is under half a block away.
            // In that case steps is 0 and only the muzzle point is drawn.
            Vec3 point = muzzle.add(aim.subtract(muzzle).scale((double) i / Math.max(1, steps)));
            serverLevel.sendParticles(new DustParticleOptions(new Vector3f(1.0F, 0.75F, 0.15F), 1.3F),
                    point.x, point.y, point.z, 1, 0.0, 0.0, 0.0, 0.0);
            serverLevel.sendParticles(ParticleTypes.FLAME, point.x, point.y, point.z, 1, 0.01, 0.01, 0.01, 0.0);
        }
    }

    // -------- Blade (Fire Kunai Fan) --------

    private void throwKunaiFan(ManasSkillInstance instance, ServerPlayer player) {
        ServerLevel serverLevel = player.serverLevel();
        boolean mastered = instance.isMastered(player);
        // Kunai per volley: 3 unmastered at 9 base damage, or 5 mastered at 13 base damage.
        int blades = mastered ? 5 : 3;
        double dmg = mastered ? 13D : 9D;

        for (int i = 0; i < blades; i++) {
            // Spreads the kunai 10 degrees apart, centred on the view. With 3 kunai the offsets
            // are -10, 0 and 10, and with 5 they are -20, -10, 0, 10 and 20.
            float yawOffset = (float) ((i - (blades - 1) / 2.0) * 10.0);
            KunaiProjectile kunai = new KunaiProjectile(serverLevel, player,
                    new ItemStack(TensuraToolItems.KUNAI.get()), false);
            // Spawned kunai cannot be picked up, so repeated volleys add no items.
            kunai.pickup = AbstractArrow.Pickup.DISALLOWED;
            kunai.setBaseDamage(dmg);
            kunai.igniteForSeconds(5F);
            kunai.addTag("AceKunai");
            // Speed 2.2 with 2.0 inaccuracy, so each kunai also scatters a little around its fan
            // angle.
            kunai.shootFromRotation(player, player.getXRot(), player.getYRot() + yawOffset, 0.0F, 2.2F, 2.0F);
            serverLevel.addFreshEntity(kunai);
        }

        Vec3 muzzle = player.getEyePosition().add(player.getViewVector(1F).scale(0.6));
        serverLevel.sendParticles(ParticleTypes.FLAME, muzzle.x, muzzle.y, muzzle.z,
                8, 0.2, 0.2, 0.2, 0.02);
        serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 0.9F, 1.4F);
        player.swing(InteractionHand.MAIN_HAND, true);
    }

    // -------- Trip (Fire Charge) --------

    private void tripCharge(ManasSkillInstance instance, ServerPlayer player) {
        // Scorch: an instant fire burst where the view ray meets a block, ignoring fluids, within
        // RANGE. Unmastered it deals 22 in a radius of 3, and mastered it deals 30 in a radius of
        // 4.
        ServerLevel serverLevel = player.serverLevel();
        boolean mastered = instance.isMastered(player);
        float dmg = mastered ? 30F : 22F;
        double radius = mastered ? 4.0 : 3.0;

        BlockHitResult hit = ObjectSelectionHelper.getPlayerPOVHitResult(serverLevel, player,
                ClipContext.Fluid.NONE, RANGE);
        Vec3 center = hit.getLocation();

        serverLevel.sendParticles(ParticleTypes.EXPLOSION_EMITTER, center.x, center.y, center.z, 1, 0.0, 0.0, 0.0, 0.0);
        serverLevel.sendParticles(ParticleTypes.FLAME, center.x, center.y, center.z, 60,
                radius * 0.5, radius * 0.5, radius * 0.5, 0.08);
        serverLevel.sendParticles(ParticleTypes.LAVA, center.x, center.y, center.z, 15,
                radius * 0.4, 0.3, radius * 0.4, 0.0);

        // The box query is narrowed to a true sphere by the squared-distance test on the entity's
        // position. For example, at radius 3 a box corner about 5.2 blocks away is excluded. The
        // caster and its allies are never hit.
        List<LivingEntity> targets = serverLevel.getEntitiesOfClass(LivingEntity.class,
                new AABB(center.x - radius, center.y - radius, center.z - radius,
                        center.x + radius, center.y + radius, center.z + radius),
                e -> e != player && !e.isAlliedTo(player) && e.distanceToSqr(center) <= radius * radius);
        for (LivingEntity t : targets) {
            DamageSource src = this.createSource(instance, player,
                    TensuraDamageTypes.FIRE_ELEMENTAL, 4);
            // As in Golden Hour, invulnerability ticks are cleared around the hit and then
            // restored, so the burst lands even on an entity that was just damaged.
            int iFrames = t.invulnerableTime;
            t.invulnerableTime = 0;
            t.hurt(src, dmg);
            t.invulnerableTime = iFrames;
            t.igniteForSeconds(5F);
            // Amplifier 1 is Slowness II for 80 ticks (4 seconds). Mastered, amplifier 2 is
            // Slowness III for 120 ticks (6 seconds).
            t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,
                    mastered ? 120 : 80, mastered ? 2 : 1, false, true, true));
        }

        serverLevel.playSound(null, center.x, center.y, center.z,
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.2F, 1.1F);
        player.swing(InteractionHand.MAIN_HAND, true);
    }

    @Override
    protected void clearOwnerPassives(ManasSkillInstance instance, LivingEntity entity) {
        if (entity instanceof net.minecraft.world.entity.player.Player player) {
            removeGuns(player);
            removeDaggers(player);
        }
        AttributeInstance flameBoost = entity.getAttribute(TensuraAttributes.FLAME_BOOST);
        if (flameBoost != null) {
            flameBoost.removeModifier(FLAME_MOD);
        }
    }

}
