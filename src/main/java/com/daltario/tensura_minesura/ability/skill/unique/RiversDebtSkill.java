/*
 * Defines a unique skill with four modes, each picked by its mode index, plus passive hooks that
 * run on incoming and outgoing hits. Three modes fire on key press: marking a target, entering
 * stealth, and summoning an owned katana. The fourth, Yser, fires from a held key once the hold
 * reaches a charge threshold. Mark, stealth and bleed state is kept in RiversDebtHandler, which
 * the damage hooks query and update. Each active mode charges energy through EnergyHelper, grants
 * a mastery point and sets its own cooldown only on success. Yser also uses a per-hold flag in the
 * instance tag so it fires once per press.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import com.daltario.tensura_minesura.TextAnim;
import com.daltario.tensura_minesura.event.RiversDebtHandler;
import com.daltario.tensura_minesura.item.unique.UrakuKatanaItem;
import com.daltario.tensura_minesura.registry.item.ModItems;
import com.daltario.tensura_minesura.registry.sound.ModSounds;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.enchantment.TensuraEnchantmentHelper;
import io.github.manasmods.tensura.enchantment.TensuraEnchantments;
import io.github.manasmods.tensura.handler.GearHandler;
import io.github.manasmods.tensura.registry.item.TensuraMaterialItems;
import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class RiversDebtSkill extends BaseUniqueSkill {

    /**
     * Mode indices must stay in step with getModes, getModeId and the switches in onPressed and
     * onHeld; each index also keys its own cooldown slot.
     */
    private static final int MARK_MODE = 0;
    private static final int STEALTH_MODE = 1;
    private static final int YSER_MODE = 2;
    private static final int KATANA_MODE = 3;

    /**
     * Energy amounts passed as the first cost to EnergyHelper.isOutOfEnergy, with the second cost
     * always 0.0.
     */
    private static final double MARK_AP = 1_000.0;
    private static final double STEALTH_AP = 3_000.0;
    private static final double YSER_AP = 6_000.0;
    private static final double KATANA_AP = 2_000.0;

    /**
     * Passed straight to setCoolDown for the matching mode; Yser uses the shorter value once the
     * skill is mastered.
     */
    private static final int MARK_CD = 25;
    private static final int STEALTH_CD = 50;
    private static final int YSER_CD = 90;
    private static final int YSER_CD_MASTERED = 55;
    private static final int KATANA_CD = 15;

    /**
     * Hold length in ticks before Yser fires; for example, 10 held ticks show the charge bar at 10
     * / 20 = 0.5.
     */
    private static final int YSER_CHARGE = 20;
    /**
     * Targeting ranges passed to ObjectSelectionHelper.getTargetingEntity; the two tick values are
     * the mark and stealth durations handed to RiversDebtHandler.
     */
    private static final int MARK_RANGE = 20;
    private static final int YSER_RANGE = 12;
    private static final int MARK_TICKS = 500;
    private static final int STEALTH_TICKS = 400;

    /**
     * Yser stays locked until mastery reaches this value, which is two thirds of the 1500 maximum.
     */
    private static final double YSER_MASTERY_GATE = 1_000.0;

    /**
     * Per-hit chance, compared against nextFloat, of cancelling a physical or battlewill hit: 15%,
     * or 22% when mastered.
     */
    private static final float IRONBLOOD_NULLIFY = 0.15F;
    private static final float IRONBLOOD_NULLIFY_MASTERED = 0.22F;
    /**
     * Damage multiplier for the hit that breaks stealth, so a 10-damage hit becomes 17.5.
     */
    private static final float STEALTH_BONUS = 1.75F;
    private static final float BLEED_CHANCE = 0.25F;

    /**
     * Added with ADD_VALUE under the vanilla base IDs, so against a player's base attack speed of
     * 4.0 the katana swings at 2.0 per second, or 3.6 when mastered.
     */
    private static final double KATANA_DMG = 50.0;
    private static final double KATANA_DMG_MASTERED = 80.0;
    private static final double KATANA_SPEED = -2.0;
    private static final double KATANA_SPEED_MASTERED = -0.40;

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 4;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case MARK_MODE -> "bloodhound";
            case STEALTH_MODE -> "silent_current";
            case YSER_MODE -> "yser";
            case KATANA_MODE -> "uraku_misugiri";
            default -> "default";
        };
    }

    @Override
    public int getMaxMastery() {
        return 1500;
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    /**
     * Both costs are zero because each mode charges its own amount through EnergyHelper when it
     * fires.
     */
    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0.0;
    }

    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0.0;
    }

    public void onToggleOn(ManasSkillInstance skill, LivingEntity entity) {
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.BUFF_ACTIVATE.get(), TensuraSkill.ABILITY_SOUND, 0.7F, 0.6F);
    }

    @Override
    public void onToggleOff(ManasSkillInstance skill, LivingEntity entity) {
        // Ends any hollow-step state before the deactivation sound, so toggling off leaves nothing
        // running in the handler.
        RiversDebtHandler.endHollowStep(entity);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.BUFF_DEACTIVATE.get(), TensuraSkill.ABILITY_SOUND, 0.7F, 0.6F);
    }

    // Chance to fully nullify a physical or battlewill hit
    public boolean onBeingDamaged(ManasSkillInstance skill, LivingEntity entity, DamageSource source, float amount) {
        // Returns false only when the hit is nullified, after sending crit particles on the
        // server; every other hit returns true.
        float nullifyChance = skill.isMastered(entity) ? IRONBLOOD_NULLIFY_MASTERED : IRONBLOOD_NULLIFY;
        if (TensuraDamageHelper.isPhysicalOrBattlewill(source, entity) && entity.getRandom().nextFloat() < nullifyChance) {
            if (entity.level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.CRIT, entity.getX(), entity.getY() + 1.0, entity.getZ(), 6, 0.3, 0.3, 0.3, 0.0);
            }
            return false;
        }
        return true;
    }

    public boolean onDamageEntity(ManasSkillInstance skill, LivingEntity entity, LivingEntity target,
                                  DamageSource damageSource, Changeable<Float> amount) {
        // Hits that are not physical or battlewill pass through unchanged.
        if (!TensuraDamageHelper.isPhysicalOrBattlewill(damageSource, entity)) return true;

        boolean mastered = skill.isMastered(entity);
        // A stealthed attacker gets the damage bonus and a level-3 bleed, then stealth is broken,
        // so only the first hit out of stealth is boosted.
        if (RiversDebtHandler.isStealthed(entity)) {
            amount.set(amount.get() * STEALTH_BONUS);
            RiversDebtHandler.applyBleed(entity, target, 3, mastered);
            RiversDebtHandler.breakStealth(entity);
        }
        // A separate 25% roll while isInSlot holds adds a level-1 bleed, and it can stack with the
        // stealth bleed on the same hit.
        if (isInSlot(entity) && entity.getRandom().nextFloat() < BLEED_CHANCE) {
            RiversDebtHandler.applyBleed(entity, target, 1, mastered);
        }
        return true;
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity shooter, int keyNumber, int skillMode) {
        // Only the server acts, and only for players; Yser has no case here because it is driven
        // by onHeld.
        if (shooter.level().isClientSide()) return;
        if (!(shooter instanceof ServerPlayer player)) return;

        switch (skillMode) {
            case MARK_MODE -> this.bloodhound(instance, player);
            case STEALTH_MODE -> this.silentCurrent(instance, player);
            case KATANA_MODE -> this.summonKatanaMode(instance, player);
        }
    }

    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int skillMode) {
        // Returns false for every mode other than Yser, on the client, for non-players, while
        // locked by mastery or on cooldown.
        if (skillMode != YSER_MODE || entity.level().isClientSide()) return false;
        if (!(entity instanceof ServerPlayer player)) return false;

        if (instance.getMastery() < YSER_MASTERY_GATE) {
            player.displayClientMessage(Component.translatable("tensura_minesura.skill.rivers_debt.yser_locked")
                    .withStyle(ChatFormatting.GRAY), true);
            return false;
        }
        if (instance.onCoolDown(YSER_MODE)) return false;

        CompoundTag persistentData = instance.getOrCreateTag();

        // The charge bar shows only during the charge; the particles below run on every even tick
        // for the whole hold.
        if (heldTicks < YSER_CHARGE) {
            player.displayClientMessage(chargeBar("§4Yser", Math.min(1.0F, heldTicks / (float) YSER_CHARGE)), true);
        }
        if (player.level() instanceof ServerLevel server && heldTicks % 2 == 0) {
            server.sendParticles(new DustParticleOptions(new Vector3f(0.55F, 0.0F, 0.0F), 1.4F),
                    player.getX(), player.getY() + 1.0, player.getZ(), 5, 0.4, 0.5, 0.4, 0.02);
        }

        // Fires once per hold; the flag is cleared on release
        if (heldTicks >= YSER_CHARGE && !persistentData.getBoolean("yserFired")) {
            // If yser fails because there is no target or too little energy, the flag stays unset
            // and no cooldown is applied.
            if (!this.yser(instance, player)) return false;
            persistentData.putBoolean("yserFired", true);
            instance.markDirty();
        }
        return true;
    }

    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int skillMode) {
        if (skillMode == YSER_MODE) {
            // Clearing the flag lets the next hold fire Yser again.
            instance.getOrCreateTag().remove("yserFired");
        }
    }

    private void bloodhound(ManasSkillInstance instance, ServerPlayer player) {
        // A missing target still sets the cooldown but costs no energy; running out of energy
        // returns before the cooldown, mastery point or mark.
        if (instance.onCoolDown(MARK_MODE)) return;

        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(player, MARK_RANGE, true, false);
        if (target == null) {
            player.displayClientMessage(Component.translatable("tensura.targeting.not_targeted")
                    .withStyle(ChatFormatting.RED), true);
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    TensuraSoundEvents.GENERIC_CAST_FAIL.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 1.0F);
            instance.setCoolDown(MARK_CD, MARK_MODE);
            return;
        }
        if (EnergyHelper.isOutOfEnergy(player, MARK_AP, 0.0)) return;

        RiversDebtHandler.setMark(player, target, MARK_TICKS);

        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.RIVERS_MARK.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 1.0F);
        if (player.level() instanceof ServerLevel server) {
            server.sendParticles(new DustParticleOptions(new Vector3f(0.7F, 0.0F, 0.0F), 1.6F),
                    target.getX(), target.getY() + target.getBbHeight(), target.getZ(), 25, 0.4, 0.4, 0.4, 0.02);
        }
        player.displayClientMessage(TextAnim.wrap("wave", "Prey marked.", ChatFormatting.DARK_RED), true);
        instance.addMasteryPoint(player);
        instance.setCoolDown(MARK_CD, MARK_MODE);
    }

    private void silentCurrent(ManasSkillInstance instance, ServerPlayer player) {
        if (instance.onCoolDown(STEALTH_MODE)) return;
        if (EnergyHelper.isOutOfEnergy(player, STEALTH_AP, 0.0)) return;

        RiversDebtHandler.enterStealth(player, STEALTH_TICKS);

        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.RIVERS_STEALTH.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 1.0F);
        if (player.level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.SQUID_INK, player.getX(), player.getY() + 1.0, player.getZ(),
                    30, 0.4, 0.6, 0.4, 0.02);
        }
        player.displayClientMessage(TextAnim.wrap("fade", "You slip into the current.", ChatFormatting.DARK_AQUA), true);
        instance.addMasteryPoint(player);
        instance.setCoolDown(STEALTH_CD, STEALTH_MODE);
    }

    private boolean yser(ManasSkillInstance instance, ServerPlayer player) {
        // The caller, onHeld, checks the cooldown, so this method only validates the target and
        // the energy.
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(player, YSER_RANGE, true, false);
        if (target == null) {
            player.displayClientMessage(Component.translatable("tensura.targeting.not_targeted")
                    .withStyle(ChatFormatting.RED), true);
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    TensuraSoundEvents.GENERIC_CAST_FAIL.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 1.0F);
            return false;
        }
        if (EnergyHelper.isOutOfEnergy(player, YSER_AP, 0.0)) return false;

        // Teleport just short of the target, facing it
        Vec3 dir = target.position().subtract(player.position()).normalize();
        Vec3 dest = target.position().subtract(dir.scale(1.2));
        player.teleportTo(dest.x, dest.y, dest.z);
        player.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());

        // Damage scales with the target's current health, not its maximum: a target at 40 health
        // takes 12 before any reduction.
        float dmg = target.getHealth() * 0.30F;
        DamageSource src = this.createSource(instance, player, DamageTypes.MOB_ATTACK, 2);
        ((TensuraDamageSource) src).tensura$setBarrierBypassLevel(1.0F);
        ((TensuraDamageSource) src).tensura$setResistanceBypassLevel(2.0F);

        // Zeroing invulnerability lets the strike land even right after another hit; restoring the
        // old value afterwards leaves the target's existing hit window as it was.
        int prevInvuln = target.invulnerableTime;
        target.invulnerableTime = 0;
        target.hurt(src, dmg);
        target.invulnerableTime = prevInvuln;

        // Yser always adds a level-4 bleed, the strongest of the skill's bleed calls.
        RiversDebtHandler.applyBleed(player, target, 4, instance.isMastered(player));

        if (player.level() instanceof ServerLevel server) {
            server.sendParticles(new DustParticleOptions(new Vector3f(0.6F, 0.0F, 0.0F), 2.0F),
                    target.getX(), target.getY() + target.getBbHeight() / 2.0F, target.getZ(), 40, 0.5, 0.6, 0.5, 0.1);
            server.sendParticles(ParticleTypes.CRIT, target.getX(), target.getY() + 1.0, target.getZ(),
                    20, 0.3, 0.4, 0.3, 0.2);
        }
        player.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                TensuraSoundEvents.INSTANT_MOVE.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 1.1F);
        player.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                TensuraSoundEvents.BLOOD_RAY.get(), TensuraSkill.ABILITY_SOUND, 1.3F, 0.9F);
        player.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                ModSounds.RIVERS_YSER.get(), TensuraSkill.ABILITY_SOUND, 1.2F, 1.0F);

        player.swing(InteractionHand.MAIN_HAND, true);
        instance.addMasteryPoint(player);
        // The mastered check happens after this use's mastery point is added, so the use that
        // completes mastery already gets the shorter cooldown.
        instance.setCoolDown(instance.isMastered(player) ? YSER_CD_MASTERED : YSER_CD, YSER_MODE);
        return true;
    }

    private void summonKatanaMode(ManasSkillInstance instance, ServerPlayer player) {
        if (instance.onCoolDown(KATANA_MODE)) return;
        if (EnergyHelper.isOutOfEnergy(player, KATANA_AP, 0.0)) return;

        // The katana is built before the sounds, mastery point and cooldown; any energy check
        // failure above skips all of them.
        summonKatana(player, instance.isMastered(player));

        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                TensuraSoundEvents.CAST_SPACE.get(), TensuraSkill.ABILITY_SOUND, 1.1F, 1.0F);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                TensuraSoundEvents.BLOOD_RAY.get(), TensuraSkill.ABILITY_SOUND, 0.9F, 0.8F);
        instance.addMasteryPoint(player);
        instance.setCoolDown(KATANA_CD, KATANA_MODE);
    }

    private void summonKatana(ServerPlayer player, boolean mastered) {
        ServerLevel level = player.serverLevel();
        // Clearing earlier katanas first keeps this player's inventory to one; a katana already
        // dropped in the world is not removed here.
        removeKatanas(player);

        ItemStack katana = new ItemStack(ModItems.URAKU_KATANA.get());

        // The owner UUID is stored both in custom data and in the Tensura owner component.
        CompoundTag rivers = new CompoundTag();
        rivers.putBoolean("UrakuKatana", true);
        rivers.putString("UrakuOwner", player.getStringUUID());
        katana.set(DataComponents.CUSTOM_DATA, CustomData.of(rivers));
        katana.set(TensuraDataComponents.OWNER.get(), player.getStringUUID());
        // The argument only hides the tooltip line; the stack is unbreakable either way.
        katana.set(DataComponents.UNBREAKABLE, new Unbreakable(false));

        // Setting this component replaces the item's default modifiers, so only the katana's
        // damage and speed values apply while it is in the main hand.
        katana.set(DataComponents.ATTRIBUTE_MODIFIERS, katanaAttributes(mastered));
        applyEnchant(level, katana, TensuraEnchantments.TSUKUMOGAMI, 1);
        applyEnchant(level, katana, TensuraEnchantments.SEVERANCE, 2);
        applyEnchant(level, katana, TensuraEnchantments.ENERGY_STEAL, 1);
        // Mastery raises slotting to level 2 and adds Swift, and a fire core joins the space core
        // below.
        applyEnchant(level, katana, TensuraEnchantments.SLOTTING, mastered ? 2 : 1);
        if (mastered) applyEnchant(level, katana, TensuraEnchantments.SWIFT, 1);

        List<ItemStack> cores = new ArrayList<>();
        cores.add(new ItemStack(TensuraMaterialItems.ELEMENT_CORE_SPACE.get()));
        if (mastered) cores.add(new ItemStack(TensuraMaterialItems.ELEMENT_CORE_FIRE.get()));
        katana.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(cores));

        // Runs only after enchantments and cores are set, so it works on the finished stack.
        GearHandler.updateTsukumogami(player, katana);

        // The katana goes to an empty main hand first, then into the inventory, and is dropped at
        // the player's feet if the inventory is full.
        if (player.getMainHandItem().isEmpty()) {
            player.setItemInHand(InteractionHand.MAIN_HAND, katana);
        } else if (!player.getInventory().add(katana)) {
            player.drop(katana, false);
        }

        level.sendParticles(new DustParticleOptions(new Vector3f(0.55F, 0.0F, 0.0F), 1.6F),
                player.getX(), player.getY() + 1.0, player.getZ(), 25, 0.3, 0.6, 0.3, 0.05);
    }

    private static ItemAttributeModifiers katanaAttributes(boolean mastered) {
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(
                                Item.BASE_ATTACK_DAMAGE_ID,
                                mastered ? KATANA_DMG_MASTERED : KATANA_DMG,
                                AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(
                                Item.BASE_ATTACK_SPEED_ID,
                                mastered ? KATANA_SPEED_MASTERED : KATANA_SPEED,
                                AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .build();
    }

    private static void applyEnchant(Level level, ItemStack stack, ResourceKey<Enchantment> key, int lvl) {
        // An enchantment that cannot be looked up is skipped, and the stack is left without it.
        Holder<Enchantment> holder = TensuraEnchantmentHelper.getEnchantment(level, key);
        if (holder != null) {
            stack.enchant(holder, lvl);
        }
    }

    public static void removeKatanas(Player player) {
        Inventory inv = player.getInventory();
        // Scans every inventory slot, including armor and offhand, and empties each one holding a
        // katana.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (UrakuKatanaItem.isKatana(inv.getItem(i))) inv.setItem(i, ItemStack.EMPTY);
        }
    }

    @Override
    protected void clearOwnerPassives(ManasSkillInstance instance, LivingEntity entity) {
        // Katanas are removed only from players, while handler state is cleared for any entity.
        if (entity instanceof Player player) removeKatanas(player);
        RiversDebtHandler.clearAll(entity);
    }
}
