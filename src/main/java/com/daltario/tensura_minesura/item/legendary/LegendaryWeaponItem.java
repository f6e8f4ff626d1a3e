package com.daltario.tensura_minesura.item.legendary;

import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.item.TensuraToolTiers;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Base for the legendary swords: optional elemental damage stamped onto every hit, a
 * held right-click ability, and an optional shift + right-click special, each on its
 * own cooldown stored in the stack's custom data.
 */
public abstract class LegendaryWeaponItem extends SwordItem {

    private final ChatFormatting nameColor;
    protected final int cooldownSeconds;

    /** Elemental hits ignore resistances and barriers. */
    protected final boolean intangible;

    /**
     * Stacks of one, so each sword carries its own cooldowns in its custom data.
     */
    protected LegendaryWeaponItem(int attackDamage, float attackSpeed, ChatFormatting nameColor, int cooldownSeconds, boolean intangible) {
        super(TensuraToolTiers.ADAMANTITE,
                new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant()
                        .attributes(SwordItem.createAttributes(TensuraToolTiers.ADAMANTITE, attackDamage, attackSpeed)));
        this.nameColor = nameColor;
        this.cooldownSeconds = cooldownSeconds;
        this.intangible = intangible;
    }

    @Override
    public Component getName(ItemStack stack) {
        return Component.translatable(this.getDescriptionId()).withStyle(nameColor, ChatFormatting.BOLD);
    }

    /** The element delivered on hit, or null for a purely physical blade. */
    @Nullable
    protected ResourceKey<DamageType> meleeElement() {
        return null;
    }

    /** Extra elemental damage per hit. */
    protected float meleeElementBonus() {
        return 5.0F;
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // The melee hit goes first. The element damage then follows as a separate hurt() call.
        boolean result = super.hurtEnemy(stack, target, attacker);
        ResourceKey<DamageType> element = meleeElement();
        if (element != null && !target.level().isClientSide) {
            DamageSource src = TensuraDamageTypes.getDamageSource(target.level(), element);
            if (intangible) {
                ((TensuraDamageSource) src).tensura$setResistanceBypassLevel(1.0F);
                ((TensuraDamageSource) src).tensura$setBarrierBypassLevel(1.0F);
            }
            // clear the hit-invulnerability from the melee hit so the element damage
            // lands too, then restore it
            int savedInvulnerableTime = target.invulnerableTime;
            target.invulnerableTime = 0;
            target.hurt(src, meleeElementBonus());
            // Restoring the saved value keeps the melee hit's invulnerability window for the next
            // attacker.
            target.invulnerableTime = savedInvulnerableTime;
        }
        return result;
    }

    /** Short display name for cooldown messages. */
    protected abstract String abilityName();

    /** Fire the ability (server side, off cooldown). */
    protected abstract void fireAbility(ServerLevel level, Player player, ItemStack stack);

    /** The primary ability's cooldown, in ticks. */
    protected int primaryCooldownTicks() {
        // Seconds to ticks, for example 3 s → 60 ticks.
        return cooldownSeconds * 20;
    }

    // ---------------------------------------------------------------------
    // Optional second ability — shift + right-click. Independent cooldown with
    // its own storage key, so firing the special never resets the primary and
    // vice versa. A null name disables the special.
    // ---------------------------------------------------------------------

    @Nullable
    protected String specialName() {
        return null;
    }

    /** Fire the special. Server side, off cooldown. */
    protected void fireSpecial(ServerLevel level, Player player, ItemStack stack) {
    }

    /** Special cooldown in seconds. */
    protected int specialCooldownSeconds() {
        // Defaults to three times the primary, for example 10 s → 30 s.
        return cooldownSeconds * 3;
    }

    private static long readyAt(ItemStack stack, String key) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // Missing data or a missing key reads as 0, meaning the ability is ready at once.
        return data == null ? 0L : data.copyTag().getLong(key);
    }

    private static void setReadyAt(ItemStack stack, String key, long at) {
        // Copy, edit and set again, keeping the stack's other custom-data keys.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putLong(key, at);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Ready stamps are absolute game-time ticks.
        long now = level.getGameTime();

        // Shift + right-click fires the special ability if this weapon has one.
        if (player.isShiftKeyDown() && specialName() != null) {
            // This literal must match SP_CD_TAG.
            long spReady = readyAt(stack, "legSpecialReady");
            if (now < spReady) {
                // On cooldown: report the remaining time and fail.
                if (level.isClientSide) {
                    // Rounds up, so 21 ticks left shows "2s" and 1 tick shows "1s".
                    int secs = (int) Math.ceil((spReady - now) / 20.0);
                    player.displayClientMessage(Component.literal("§c" + specialName() + " §7on cooldown: " + secs + "s"), true);
                }
                return InteractionResultHolder.fail(stack);
            }
            // The client returns success without firing. Only the server fires and stamps the
            // cooldown.
            if (level instanceof ServerLevel serverLevel) {
                fireSpecial(serverLevel, player, stack);
                setReadyAt(stack, "legSpecialReady", now + specialCooldownSeconds() * 20L);
                player.displayClientMessage(Component.literal("§d§l" + specialName() + "§r§7! §8(" + specialCooldownSeconds() + "s)"), true);
            }
            return InteractionResultHolder.success(stack);
        }

        long ready = readyAt(stack, CD_TAG);
        if (now < ready) {
            if (level.isClientSide) {
                int secs = (int) Math.ceil((ready - now) / 20.0);
                player.displayClientMessage(Component.literal("§c" + abilityName() + " §7on cooldown: " + secs + "s"), true);
            }
            return InteractionResultHolder.fail(stack);
        }
        // Don't fire on the click: start using the item, and the ability fires from onUseTick.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // 72000 ticks (one hour) means holding right-click effectively never times out.
        return 72000;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.NONE;
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
        if (!(entity instanceof Player player) || !(level instanceof ServerLevel serverLevel)) {
            return;
        }
        long now = level.getGameTime();
        // fire once the cooldown has run out, then stamp the next one
        if (now < readyAt(stack, CD_TAG)) {
            return;
        }
        fireAbility(serverLevel, player, stack);
        int cooldown = primaryCooldownTicks();
        setReadyAt(stack, CD_TAG, now + cooldown);
        // Cooldowns under 30 ticks fire without an action-bar message.
        if (cooldown >= 30) {
            player.displayClientMessage(Component.literal("§6" + abilityName() + "§7!"), true);
        }
    }

    /**
     * Renaming this key resets existing stacks' cooldowns to ready.
     */
    private static final String CD_TAG = "legAbilityReady";
    private static final String SP_CD_TAG = "legSpecialReady";
}
