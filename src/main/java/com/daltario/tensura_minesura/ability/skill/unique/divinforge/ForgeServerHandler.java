/*
 * Runs the server side of the divine forge in two calls that must come in order. handleStart moves
 * the item from the forge slot of an open DivinForgeMenu into the player's persistent data under
 * PendingForgeItem. handleSubmit later reads it back, rolls one new effect from the rhythm score,
 * writes effects and lore, returns the item and charges 1000 mag from DivinForgeMag. The pending
 * key is the only state the two calls share: every handleSubmit exit after the key is found
 * removes it, and a second handleStart first gives back any pending item it can decode. Items pass
 * through NBT via ItemStack.OPTIONAL_CODEC with registry-aware ops.
 */
package com.daltario.tensura_minesura.ability.skill.unique.divinforge;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

/**
 * Server-side logic for the divine forge.
 */
public final class ForgeServerHandler {

    /**
     * One shared generator for every effect roll made in handleSubmit.
     */
    private static final Random RNG = new Random();

    private ForgeServerHandler() {}

    // ── START ────────────────────────────────────────────────────────────────

    /**
     * Called when the player starts forging from the forge screen.
     * Saves the forge-slot item to player persistent data and clears the slot.
     */
    public static void handleStart(ServerPlayer player) {
        // A start request does nothing unless the player's open container is the forge menu.
        if (!(player.containerMenu instanceof DivinForgeMenu menu)) return;

        ItemStack forgeItem = menu.getForgeSlotItem();
        if (forgeItem.isEmpty()) {
            player.sendSystemMessage(Component.literal(
                    "§c[Divine Forge] Place an item in the forge slot first!"));
            return;
        }
        // The cap of three effects is checked here, again in handleSubmit on the stored copy, and
        // on the screen before the button is enabled.
        if (ForgeEffectApplier.getEffects(forgeItem).size() >= 3) {
            player.sendSystemMessage(Component.literal(
                    "§c[Divine Forge] This item already has 3 effects (maximum)!"));
            return;
        }

        // Save item to persistent data for submit step
        try {
            // Registry-aware ops let item and component references encode by registry id;
            // handleSubmit decodes with the same kind of ops.
            RegistryOps<Tag> ops = player.level().registryAccess().createSerializationContext(NbtOps.INSTANCE);
            Tag saved = ItemStack.OPTIONAL_CODEC.encodeStart(ops, forgeItem)
                    .getOrThrow();
            // Return any item still queued from an earlier unfinished forge
            if (player.getPersistentData().contains("PendingForgeItem")) {
                ItemStack.OPTIONAL_CODEC.parse(ops, player.getPersistentData().get("PendingForgeItem"))
                        .result().ifPresent(previous -> player.getInventory().placeItemBackInInventory(previous));
            }
            // An earlier pending entry is overwritten only after its item has been handed back, so
            // one start cannot silently replace another.
            player.getPersistentData().put("PendingForgeItem", saved);
        } catch (Exception e) {
            player.sendSystemMessage(Component.literal(
                    "§c[Divine Forge] Failed to save item!"));
            return;
        }

        // The slot is cleared last: if encoding threw, the method has already returned and the
        // item is still in the slot.
        menu.clearForgeSlot();
    }

    // ── SUBMIT ───────────────────────────────────────────────────────────────

    /**
     * Called when the player submits their rhythm score.
     * Applies the rolled effect, deducts the mag cost, and returns the item.
     */
    public static void handleSubmit(ServerPlayer player, int rhythmScore) {
        // Without a prior handleStart there is nothing to forge, and no mag is charged.
        if (!player.getPersistentData().contains("PendingForgeItem")) {
            player.sendSystemMessage(Component.literal(
                    "§c[Divine Forge] No item queued for forging!"));
            return;
        }

        // Restore item from persistent data
        ItemStack forgeItem;
        Tag raw = player.getPersistentData().get("PendingForgeItem");
        try {
            RegistryOps<Tag> ops = player.level().registryAccess().createSerializationContext(NbtOps.INSTANCE);
            // If decoding fails, the key is removed so later calls see no pending item.
            forgeItem = ItemStack.OPTIONAL_CODEC.parse(ops, raw)
                    .getOrThrow();
        } catch (Exception e) {
            player.sendSystemMessage(Component.literal(
                    "§c[Divine Forge] Failed to read queued item!"));
            player.getPersistentData().remove("PendingForgeItem");
            return;
        }
        if (forgeItem.isEmpty()) {
            player.sendSystemMessage(Component.literal("§c[Divine Forge] Invalid item!"));
            player.getPersistentData().remove("PendingForgeItem");
            return;
        }

        // Check mag
        int storedMag = player.getPersistentData().getInt("DivinForgeMag");
        // getInt gives 0 when DivinForgeMag is absent, so a player who never stored energy is
        // refused here. From here on, every refusal puts the item back in the inventory before
        // removing the key.
        if (storedMag < 1000) {
            player.sendSystemMessage(Component.literal(
                    "§c[Divine Forge] Not enough energy (need 1 000 mag)!"));
            player.getInventory().placeItemBackInInventory(forgeItem);
            player.getPersistentData().remove("PendingForgeItem");
            return;
        }

        // Check item type and already-used branches
        ForgeEffect.ItemType itemType = getItemType(forgeItem);
        if (itemType == null) {
            player.sendSystemMessage(Component.literal(
                    "§c[Divine Forge] Cannot forge this item type!"));
            player.getInventory().placeItemBackInInventory(forgeItem);
            player.getPersistentData().remove("PendingForgeItem");
            return;
        }

        List<ForgeEffect> existingEffects = ForgeEffectApplier.getEffects(forgeItem);
        if (existingEffects.size() >= 3) {
            player.sendSystemMessage(Component.literal(
                    "§c[Divine Forge] Item already has 3 effects!"));
            player.getInventory().placeItemBackInInventory(forgeItem);
            player.getPersistentData().remove("PendingForgeItem");
            return;
        }

        // The branches already on the item are passed to the roll, so the new effect must come
        // from a branch not yet used.
        Set<String> usedBranches = existingEffects.stream().map(e -> e.branch).collect(Collectors.toSet());
        // The tier depends only on the submitted rhythm score; the item type and used branches
        // then narrow the pool.
        ForgeEffect.Tier tier = ForgeEffect.determineTier(rhythmScore);
        ForgeEffect effect = ForgeEffect.random(tier, itemType, usedBranches,RNG);

        // A null roll means nothing of this tier and type is left outside the used branches; the
        // item is returned and no mag is charged.
        if (effect == null) {
            player.sendSystemMessage(Component.literal(
                    "§e[Divine Forge] No more valid effects for this item — returning item."));
            player.getInventory().placeItemBackInInventory(forgeItem);
            player.getPersistentData().remove("PendingForgeItem");
            return;
        }

        // Apply effect
        List<ForgeEffect> allEffects = new ArrayList<>(existingEffects);
        allEffects.add(effect);
        // The whole list, old effects plus the new one, is written back in one call.
        ForgeEffectApplier.saveEffects(forgeItem, allEffects);

        // Set lore so the effects show in the item tooltip
        List<Component> loreLines = new ArrayList<>();
        // Lore is rebuilt from every effect rather than appended, and the new ItemLore replaces
        // the stack's lore component. Italics are switched off because item lore renders italic by
        // default.
        for (ForgeEffect fx : allEffects) {
            loreLines.add(Component.literal("§6[Forge] §f" + fx.description
                    + " §7[" + fx.tier.label + "§7]")
                    .withStyle(s -> s.withItalic(false)));
        }
        forgeItem.set(DataComponents.LORE,
                new ItemLore(loreLines));

        // Return item to player inventory
        player.getInventory().placeItemBackInInventory(forgeItem);

        // Deduct mag
        player.getPersistentData().putInt("DivinForgeMag", storedMag - 1000);
        // Mag is charged only on this success path, after the item is back; for example, 2500
        // stored leaves 1500. Removing the key ends the queued forge.
        player.getPersistentData().remove("PendingForgeItem");

        // Feedback
        player.sendSystemMessage(Component.literal(
                "§6[Divine Forge] §f" + effect.tier.label + " §f— " + effect.description
                + "  §7(" + allEffects.size() + "/3 effects)"));
        // A null player argument makes the anvil sound play for everyone nearby, the forging
        // player included.
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.ANVIL_USE, SoundSource.PLAYERS, 1.0f, 0.8f);
        // Particles are broadcast only through a ServerLevel; both bursts centre one block above
        // the player's feet.
        if (player.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.LAVA,
                    player.getX(), player.getY() + 1, player.getZ(),
                    30, 0.3, 0.5, 0.3, 0.1);
            sl.sendParticles(ParticleTypes.FLAME,
                    player.getX(), player.getY() + 1, player.getZ(),
                    15, 0.4, 0.4, 0.4, 0.08);
        }
    }

    /**
     * Armor items map to ARMOR and every other item to WEAPON, which selects the effect pool the
     * roll draws from.
     */
    private static ForgeEffect.ItemType getItemType(ItemStack stack) {
        if (stack.getItem() instanceof ArmorItem) return ForgeEffect.ItemType.ARMOR;
        return ForgeEffect.ItemType.WEAPON;
    }
}
