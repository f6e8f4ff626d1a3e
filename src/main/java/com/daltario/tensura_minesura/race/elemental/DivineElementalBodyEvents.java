/*
 * On login, a player whose race id is the Divine Elemental id is switched out of spiritual form if
 * their existence storage has it set. The change is marked dirty so it is saved.
 */
package com.daltario.tensura_minesura.race.elemental;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * On login, takes a Divine Elemental player out of spiritual form if the
 * stored existence data has it set.
 */
public class DivineElementalBodyEvents {
    /**
     * This id is matched against the race instance's id, not a class name. Players with no race
     * never match.
     */
    private static final ResourceLocation DIVINE_ELEMENTAL =
            ResourceLocation.fromNamespaceAndPath("mysticism", "divine_elemental");

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            boolean is = RaceAPI.getRaceFrom(player).getRace()
                    .map(instance -> DIVINE_ELEMENTAL.equals(instance.getRaceId())).orElse(false);
            if (!is) return;
            var ep = TensuraStorages.getExistenceFrom(player);
            // Returns early when there is no existence storage or the player is not in spiritual
            // form, so no needless dirty mark is made.
            if (ep != null && ep.isSpiritualForm()) {
                ep.setSpiritualForm(false);
                ep.markDirty();
            }
        }
    }
}
