/*
 * Counts anvil repairs toward unlocking the Artisan Echo extra skill, and while the player's
 * persistent "ArtisanEchoActive" flag is set, enchants newly obtained non-stackable items. Repairs
 * increment a counter in the player's persistent data until a successful grant at ten or more sets
 * the unlock flag. Enchanting happens on two paths: a crafted-item handler that hands a
 * type-matched enchant to the server executor, and a per-tick scan of the cursor and player
 * inventory that enchants stacks absent from the previous tick's snapshot. Stacks enchanted by the
 * scan get a custom-data marker, and the grindstone handler zeroes the experience for any input
 * carrying it.
 */
package com.daltario.tensura_minesura.ability.skill.extra.artisanecho;

import com.daltario.tensura_minesura.ModContent;
import com.daltario.tensura_minesura.core.ModUtil;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.GrindstoneEvent;
import net.neoforged.neoforge.event.entity.player.AnvilRepairEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ArtisanEchoEvents {
    // Memória temporária do estado anterior da janela iterado a cada tick
    private static final java.util.Map<java.util.UUID, java.util.Set<Integer>> ARTISAN_SNAPSHOTS = new java.util.concurrent.ConcurrentHashMap<>();

    @SubscribeEvent
    public void onAnvilUse(AnvilRepairEvent event) {
        Player player = event.getEntity();
        if (player.level().isClientSide) return;

        CompoundTag data = player.getPersistentData();
        if (data.getBoolean("ArtisanEchoUnlocked")) return;
        if (ModUtil.skillGainRestricted(player)) return;

        int anvilUses = data.getInt("AnvilUsesCount") + 1;
        data.putInt("AnvilUsesCount", anvilUses);

        if (anvilUses >= 10) {
            boolean obtained = ModUtil.grantExtraSkill(player, ModContent.ARTISAN_ECHO.get());
            if (obtained) {
                // The flag is set only after a successful grant, so if granting fails every later
                // repair (count 11, 12, ...) tries again.
                data.putBoolean("ArtisanEchoUnlocked", true);
                player.displayClientMessage(Component.literal("§7[Voice of the World] Craftsmanship recognized. You have acquired the Extra Skill: Artisan Echo§r"), false);

                if (player.level() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
                    serverLevel.sendParticles(net.minecraft.core.particles.ParticleTypes.ENCHANT, player.getX(), player.getY() + 1.0, player.getZ(), 30, 0.5, 0.5, 0.5, 0.1);
                }
            }
        }
    }

    @SubscribeEvent
    public void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        Player player = event.getEntity();
        if (player.level().isClientSide) return;

        CompoundTag data = player.getPersistentData();
        if (!data.getBoolean("ArtisanEchoActive")) return;

        ItemStack stack = event.getCrafting();

        if (stack.getMaxStackSize() != 1 || stack.isEnchanted()) return;
        if (player.getRandom().nextFloat() >= 1.0F) return;

        // The deferred task matches by item type, not by the event's stack object: it checks the
        // cursor first, then the first matching unenchanted menu slot, and enchants at most one
        // stack per craft.
        net.minecraft.world.item.Item trackedItem = stack.getItem();
        // The cast relies on the client-side return above.
        net.minecraft.server.level.ServerLevel serverLevel = (net.minecraft.server.level.ServerLevel) player.level();

        serverLevel.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.ENCHANTMENT_TABLE_USE, net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 1.0F);
        serverLevel.sendParticles(net.minecraft.core.particles.ParticleTypes.WITCH, player.getX(), player.getY() + 1.2, player.getZ(), 20, 0.3, 0.3, 0.3, 0.05);

        serverLevel.getServer().execute(() -> {
            // Nothing is enchanted if the player died before the task ran.
            if (!player.isAlive()) return;

            boolean modified = false;

            ItemStack cursorStack = player.containerMenu.getCarried();
            if (!cursorStack.isEmpty() && cursorStack.getItem() == trackedItem && !cursorStack.isEnchanted()) {
                // Enchants as if at level 20, passing an empty optional for the enchantment set.
                EnchantmentHelper.enchantItem(player.getRandom(), cursorStack, 20, serverLevel.registryAccess(), java.util.Optional.empty());
                modified = true;
            }

            if (!modified) {
                for (Slot slot : player.containerMenu.slots) {
                    ItemStack slotItem = slot.getItem();
                    if (!slotItem.isEmpty() && slotItem.getItem() == trackedItem && !slotItem.isEnchanted()) {
                        EnchantmentHelper.enchantItem(player.getRandom(), slotItem, 20, serverLevel.registryAccess(), java.util.Optional.empty());
                        // The slot is marked changed so the modified stack is saved and synced.
                        slot.setChanged();
                        modified = true;
                        break;
                    }
                }
            }

            if (modified) {
                // Pushes the enchanted stack to the client once, whichever path modified it.
                player.containerMenu.broadcastChanges();
            }
        });
    }

    @SubscribeEvent
    public void onArtisanEchoTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide) return;

        CompoundTag data = player.getPersistentData();
        if (!data.getBoolean("ArtisanEchoActive")) return;

        net.minecraft.world.inventory.AbstractContainerMenu activeMenu = player.containerMenu;

        // The player's own inventory menu does not count, and leaving a station clears the
        // snapshot.
        if (activeMenu == null || activeMenu == player.inventoryMenu) {
            ARTISAN_SNAPSHOTS.remove(player.getUUID());
            return;
        }

        // Crafting menus are recognised by substrings of the lowercased class name; for example
        // "SmithingMenu" becomes "smithingmenu", which contains "smith", while any name containing
        // "grindstone" or "storage" is rejected.
        String menuName = activeMenu.getClass().getSimpleName().toLowerCase();

        boolean isCraftingMenu = menuName.contains("craft") || menuName.contains("smith") ||
                menuName.contains("tensura") || menuName.contains("forge") ||
                menuName.contains("bench");

        isCraftingMenu = isCraftingMenu && !menuName.contains("grindstone") && !menuName.contains("storage");

        if (!isCraftingMenu) {
            ARTISAN_SNAPSHOTS.remove(player.getUUID());
            return;
        }

        java.util.Set<Integer> currentSnapshot = new java.util.HashSet<>();
        boolean modifiedAny = false;

        // Only the carried stack and the player's inventory slots are scanned, not the station's
        // own slots.
        java.util.List<ItemStack> stacks = new java.util.ArrayList<>();
        stacks.add(activeMenu.getCarried());
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            stacks.add(player.getInventory().getItem(i));
        }

        java.util.Set<Integer> oldSnapshot = ARTISAN_SNAPSHOTS.get(player.getUUID());
        net.minecraft.server.level.ServerLevel serverLevel = (net.minecraft.server.level.ServerLevel) player.level();

        for (ItemStack stack : stacks) {
            if (stack.isEmpty()) continue;
            // Identity hashing means a stack counts as new when it is a different object, even
            // with the same item and count.
            int stackHash = System.identityHashCode(stack);
            currentSnapshot.add(stackHash);

            // With no previous snapshot (first tick in a station), stacks are recorded but none
            // are enchanted.
            if (oldSnapshot == null || oldSnapshot.contains(stackHash)) continue;

            if (stack.getMaxStackSize() == 1 && !stack.isEnchanted() && stack.isEnchantable()) {
                if (player.getRandom().nextFloat() < 1.0F) {
                    EnchantmentHelper.enchantItem(player.getRandom(), stack, 20, serverLevel.registryAccess(), java.util.Optional.empty());

                    // The existing custom data is copied, given the "ArtisanEnchanted" marker and
                    // set back as a new component.
                    net.minecraft.world.item.component.CustomData cd = stack.getOrDefault(DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.EMPTY);
                    CompoundTag t = cd.copyTag();
                    t.putBoolean("ArtisanEnchanted", true);
                    stack.set(DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.of(t));

                    modifiedAny = true;
                }
            }
        }

        // The snapshot is replaced every tick, so a stack is only "new" on the first tick it
        // appears.
        ARTISAN_SNAPSHOTS.put(player.getUUID(), currentSnapshot);

        // Both menus are synced and the effects play once per tick, however many stacks were
        // enchanted.
        if (modifiedAny) {
            activeMenu.broadcastChanges();
            player.inventoryMenu.broadcastChanges();

            serverLevel.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.ENCHANTMENT_TABLE_USE, net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 1.0F);
            serverLevel.sendParticles(net.minecraft.core.particles.ParticleTypes.WITCH, player.getX(), player.getY() + 1.2, player.getZ(), 20, 0.3, 0.3, 0.3, 0.05);
        }
    }

    @SubscribeEvent
    public void onGrindstoneTake(GrindstoneEvent.OnTakeItem event) {
        java.util.function.Predicate<ItemStack> isArtisan = stack -> {
            if (stack.isEmpty()) return false;
            net.minecraft.world.item.component.CustomData cd = stack.getOrDefault(DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.EMPTY);
            return cd.contains("ArtisanEnchanted");
        };

        if (isArtisan.test(event.getTopItem()) || isArtisan.test(event.getBottomItem())) {
            event.setXp(0);
        }
    }
}
