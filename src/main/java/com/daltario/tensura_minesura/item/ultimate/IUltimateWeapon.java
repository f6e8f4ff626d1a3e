/*
 * Shared contract and helpers for the ultimate weapons: implementers give the formatting list
 * their name uses, styledName applies that list to the item's translated name, and shatterOnGround
 * removes a dropped weapon with a burst of particles.
 */
package com.daltario.tensura_minesura.item.ultimate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

/** The ultimate weapons: a styled name, and they shatter when dropped. */
public interface IUltimateWeapon {

    ChatFormatting[] nameStyle();

    static Component styledName(ItemStack stack, ChatFormatting[] style) {
        return Component.translatable(stack.getItem().getDescriptionId()).withStyle(style);
    }

    /** Destroys a dropped ultimate weapon (server side); always handled. */
    static boolean shatterOnGround(ItemEntity entity) {
        // Removal happens only on the server, and the client copy goes when the server removes the
        // entity; both sides still return true.
        if (!entity.level().isClientSide) {
            if (entity.level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.CRIT, entity.getX(), entity.getY() + 0.2,
                        entity.getZ(), 10, 0.2, 0.2, 0.2, 0.05);
            }
            entity.discard();
        }
        return true;
    }
}
