package com.daltario.tensura_minesura.ability.skill.unique.weaver;

import com.daltario.tensura_minesura.ModContent;

import io.github.manasmods.tensura.event.TensuraEntityEvents;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Weaver's Mask game events.
 *
 * NAMING_EVENT → registered here, handled by MaskOfTheWeaverSkill.onNaming.
 *
 * NameFormat / TabList → apply when the mask is worn.
 * ItemToss            → the mask cannot be tossed.
 * Entity tick         → scans followers every 20 ticks.
 */
public class WeaverMaskEvents {

    /**
     * Last mask state seen by the tick handler, kept so names are refreshed only on a change.
     */
    private static final String PD_MASK_STATE = "weaver_mask_last_state";

    /** Registers the NAMING_EVENT listener. */
    public static void registerNamingEvent() {
        // The cast selects the NamingEvent interface for the method reference.
        TensuraEntityEvents.NAMING_EVENT.register((TensuraEntityEvents.NamingEvent) MaskOfTheWeaverSkill::onNaming);
    }

    // =========================================================================
    // Item toss — cancelled for the Weaver's Mask
    // =========================================================================

    @SubscribeEvent
    public void onItemToss(ItemTossEvent event) {
        // By the time this fires, the stack has already left the inventory. Cancelling only stops
        // the drop, so a copy is added back first, otherwise the mask would vanish.
        if (event.getEntity().getItem().is(ModContent.WEAVERS_MASK.get())) {
            event.getPlayer().getInventory().add(event.getEntity().getItem().copy());
            event.setCanceled(true);
        }
    }

    // =========================================================================
    // NameFormat / TabList
    // =========================================================================

    @SubscribeEvent
    public void onNameFormat(PlayerEvent.NameFormat event) {
        // The display name and tab list are replaced whenever the mask is worn, regardless of the
        // veil toggle.
        if (MaskOfTheWeaverSkill.isWearingMask(event.getEntity()))
            event.setDisplayname(MaskOfTheWeaverSkill.glitchedName(event.getEntity()));
    }

    @SubscribeEvent
    public void onTabListNameFormat(PlayerEvent.TabListNameFormat event) {
        if (MaskOfTheWeaverSkill.isWearingMask(event.getEntity()))
            event.setDisplayName(MaskOfTheWeaverSkill.glitchedName(event.getEntity()));
    }

    @SubscribeEvent
    public void onEquipmentChange(LivingEquipmentChangeEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Names are rebuilt only when the mask enters or leaves the head slot. Other head swaps
        // are ignored.
        if (event.getSlot() != EquipmentSlot.HEAD) return;
        if (event.getFrom().is(ModContent.WEAVERS_MASK.get()) || event.getTo().is(ModContent.WEAVERS_MASK.get())) {
            player.refreshDisplayName();
            player.refreshTabListName();
        }
    }

    // =========================================================================
    // Entity tick
    // Runs on PlayerTickEvent.Post (every 1 tick); logic fires every 20 ticks.
    // The masked name is set directly on the entity via setCustomName.
    // =========================================================================

    /** Placeholder name stored on the minion while the mask is worn. */
    private static final String VEIL_PLACEHOLDER = "??????";

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Runs once per 20 ticks of the player's own counter, which is one second at 20 TPS.
        if (player.tickCount % 20 != 0) return;

        boolean worn = MaskOfTheWeaverSkill.isWearingMask(player);
        // A missing key reads as false, so the first check after putting the mask on triggers a
        // refresh.
        boolean was  = player.getPersistentData().getBoolean(PD_MASK_STATE);
        if (worn != was) {
            player.getPersistentData().putBoolean(PD_MASK_STATE, worn);
            player.refreshDisplayName();
            player.refreshTabListName();
        }

        // Scan followers — apply/restore masked name directly on the entity
        String realName = player.getGameProfile().getName();
        // Only followers in the same level and within 64 blocks of the player's box are scanned.
        // Followers farther away keep their current name until they come back in range.
        for (TamableAnimal minion : player.level().getEntitiesOfClass(
                TamableAnimal.class, player.getBoundingBox().inflate(64))) {

            // Followers owned by someone else, or with no owner, are never renamed.
            if (!player.getUUID().equals(minion.getOwnerUUID())) continue;
            if (!minion.hasCustomName()) continue; // not a named follower, skip

            String currentName = minion.getCustomName().getString();

            if (worn && currentName.equals(realName)) {
                // Mask is on and minion still has the real name → mask it
                minion.setCustomName(MaskOfTheWeaverSkill.glitchedName(player));
            } else if (!worn && currentName.equals(VEIL_PLACEHOLDER)) {
                // Mask is off but minion still has the placeholder → restore real name
                minion.setCustomName(Component.literal(realName));
            }
            // If minion has a different custom name → leave it alone
        }
    }
}
